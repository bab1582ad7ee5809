// 百度定位管理的简单替身（这里没有百度定位设备）：位置来自 Android 的 LocationManager
// （gps / network / fused 中存在的那些），像设备的定位服务那样给出：监听者开始监听（注册，或
// BMapManager 启动）约 0.7 秒后在主线程收到当前位置（最新的 last-known），从不在 start() 或
// requestLocationUpdates() 之内；之后只在位置变了时才再收到，已收到当前位置的监听者重新注册或
// 重新启动都不再收到它。Android 的每次更新在主线程转给监听者。没有权限时什么也不给。
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MKLocationManager {
	private static final long FIRST_FIX_DELAY = 700; //开始监听到收到第一个位置（毫秒）
	private final Context mContext;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private final Map<LocationListener, Location> mHeard = new WeakHashMap<LocationListener, Location>(); //每个监听者最后收到的位置
	private final List<android.location.LocationListener> mAndroid = new ArrayList<android.location.LocationListener>();
	private boolean mStarted;
	private final Runnable mLastKnown = new Runnable() {
		public void run() {
			Location loc = lastKnown();
			if (loc != null) {
				deliver(loc);
			}
		}
	};

	MKLocationManager(Context context) {
		mContext = context;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
			if (mStarted) {
				mMain.postDelayed(mLastKnown, FIRST_FIX_DELAY);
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
					deliver(location);
				}
			};
			try {
				lm.requestLocationUpdates(p, 0, 0, l, Looper.getMainLooper());
				mAndroid.add(l);
			} catch (SecurityException | IllegalArgumentException e) {
				// 没有权限或没有该 provider：不给位置
			}
		}
		mMain.postDelayed(mLastKnown, FIRST_FIX_DELAY);
	}

	void stop() {
		mStarted = false;
		mMain.removeCallbacks(mLastKnown);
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

	// 最新的 last-known 位置，没有时为 null
	private Location lastKnown() {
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
		return best;
	}

	private void deliver(Location location) {
		for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
			if (mListeners.contains(l) && fresh(l, location)) {
				l.onLocationChanged(location);
			}
		}
	}

	// 仍在定位且监听者还没收到这个位置时记下并返回 true
	private boolean fresh(LocationListener listener, Location location) {
		Location h = mHeard.get(listener);
		if (!mStarted || h != null && h.getLatitude() == location.getLatitude() && h.getLongitude() == location.getLongitude()) {
			return false;
		}
		mHeard.put(listener, location);
		return true;
	}
}
