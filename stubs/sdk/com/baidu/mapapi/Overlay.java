// 百度地图 SDK 的简单替身（这里没有地图渲染器，也没有定位设备）：图层基类，MapView 按顺序调用 draw，
// 点击时调用 onTap；默认什么也不画、不处理点击。
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
