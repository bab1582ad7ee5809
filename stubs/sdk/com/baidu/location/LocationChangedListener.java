// 百度定位 SDK 的简单替身（这里没有百度定位设备）：每次定位后 LocationClient 调用 onLocationChanged()（不带参数）。
package com.baidu.location;

public interface LocationChangedListener {
	void onLocationChanged();
}
