// 百度地图 SDK 的简单替身（这里没有地图渲染器，也没有定位设备）：GeoPoint 只保存经纬度（×1E6 的整数）。
package com.baidu.mapapi;

public class GeoPoint {
	private final int mLatE6;
	private final int mLngE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatE6 = latitudeE6;
		mLngE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatE6;
	}

	public int getLongitudeE6() {
		return mLngE6;
	}
}
