// 百度定位管理的简单替身（这里没有百度定位设备）：位置来自 Android 的 LocationManager
// （gps / network / fused 中存在的那些）。BMapManager 启动且有监听者时，先立即给出最新的
// last-known 位置，再把 Android 的每次更新在主线程转给所有监听者。没有权限时什么也不给。
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MKLocationManager {
	private final Context mContext;
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private final List<android.location.LocationListener> mAndroid = new ArrayList<android.location.LocationListener>();
	private boolean mStarted;

	MKLocationManager(Context context) {
		mContext = context;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
			if (mStarted) {
				deliverLastKnown(listener);
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}

	void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		LocationManager lm = lm();
		for (String p : providers(lm)) {
			// 每个 provider 用单独的监听对象（同一对象再注册会顶替前一次）
			android.location.LocationListener l = new android.location.LocationListener() {
				public void onLocationChanged(Location location) {
					deliver(location, null);
				}
			};
			try {
				lm.requestLocationUpdates(p, 0, 0, l, Looper.getMainLooper());
				mAndroid.add(l);
			} catch (SecurityException | IllegalArgumentException e) {
				// 没有权限或没有该 provider：不给位置
			}
		}
		deliverLastKnown(null);
	}

	void stop() {
		mStarted = false;
		LocationManager lm = lm();
		for (android.location.LocationListener l : mAndroid) {
			lm.removeUpdates(l);
		}
		mAndroid.clear();
	}

	private LocationManager lm() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	private static List<String> providers(LocationManager lm) {
		List<String> list = new ArrayList<String>(lm.getAllProviders());
		list.retainAll(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"));
		return list;
	}

	// 给出最新的 last-known 位置；only 为 null 时给所有监听者
	private void deliverLastKnown(final LocationListener only) {
		LocationManager lm = lm();
		Location best = null;
		for (String p : providers(lm)) {
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// 没有权限：不给位置
			}
		}
		final Location loc = best;
		if (loc == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(loc, only);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					deliver(loc, only);
				}
			});
		}
	}

	private void deliver(Location location, LocationListener only) {
		if (!mStarted) {
			return;
		}
		for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
			if (only == null || only == l) {
				l.onLocationChanged(location);
			}
		}
	}
}
