// 百度定位客户端的简单替身（这里没有百度定位设备）：借用替身 BMapManager 的定位，位置来自 Android 的
// LocationManager（gps / network / fused 中存在的那些）。start() 后先立即给出最新的 last-known 位置，
// 再转发每次更新；每次定位都在主线程先调用各 ReceiveListener.onReceive("纬度,经度")，
// 再调用各 LocationChangedListener.onLocationChanged()。
package com.baidu.location;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final BMapManager mSource;
	private final List<LocationChangedListener> mChanged = new ArrayList<LocationChangedListener>();
	private final List<ReceiveListener> mReceive = new ArrayList<ReceiveListener>();
	private String mCoorType;

	public LocationClient(Context context) {
		mSource = new BMapManager(context);
		mSource.getLocationManager().requestLocationUpdates(new LocationListener() {
			public void onLocationChanged(Location location) {
				deliver(location);
			}
		});
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType; // 只记下，坐标不做转换
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		if (listener != null && !mChanged.contains(listener)) {
			mChanged.add(listener);
		}
	}

	public void addRecerveListener(ReceiveListener listener) {
		if (listener != null && !mReceive.contains(listener)) {
			mReceive.add(listener);
		}
	}

	public void start() {
		mSource.start();
	}

	public void stop() {
		mSource.stop();
	}

	private void deliver(Location location) {
		String data = BigDecimal.valueOf(location.getLatitude()).toPlainString() + ","
				+ BigDecimal.valueOf(location.getLongitude()).toPlainString();
		for (ReceiveListener l : new ArrayList<ReceiveListener>(mReceive)) {
			l.onReceive(data);
		}
		for (LocationChangedListener l : new ArrayList<LocationChangedListener>(mChanged)) {
			l.onLocationChanged();
		}
	}
}
