// 百度定位 SDK 的简单替身（这里没有百度定位设备）：每次定位后 LocationClient 调用 onReceive，
// strData 是 "纬度,经度" 的普通小数文本，如 "39.9,116.4"。
package com.baidu.location;

public interface ReceiveListener {
	void onReceive(String strData);
}
