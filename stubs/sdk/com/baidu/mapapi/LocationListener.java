// 百度地图 SDK 的简单替身（这里没有定位设备）：定位回调接口，MKLocationManager 把 Android
// LocationManager 的位置转交给它。
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
