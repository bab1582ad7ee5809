// 百度地图引擎的简单替身（这里没有地图引擎，也没有百度定位设备）：start()/stop() 只是开关
// MKLocationManager 对 Android LocationManager 的定位注册。
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager mLocMan;

	public BMapManager(Context context) {
		Context app = context.getApplicationContext();
		mLocMan = new MKLocationManager(app != null ? app : context);
	}

	public boolean start() {
		mLocMan.start();
		return true;
	}

	public boolean stop() {
		mLocMan.stop();
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocMan;
	}
}
