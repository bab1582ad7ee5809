// 百度地图 SDK 的简单替身（这里没有地图渲染器）：MapActivity 只是普通 Activity，initMapActivity 记下引擎并返回 true。
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mMapMan;

	public boolean initMapActivity(BMapManager manager) {
		mMapMan = manager;
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
