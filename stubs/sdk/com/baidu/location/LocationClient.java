// 百度定位客户端的简单替身（这里没有百度定位设备）：借用替身 BMapManager 的定位，位置来自 Android 的
// LocationManager（gps / network / fused 中存在的那些），规则与 MKLocationManager 相同：监听者开始监听
// （加入，或 start()）约 0.7 秒后在主线程收到当前位置，从不在 start() 之内；之后只在位置变了时才再
// 收到，已收到当前位置的监听者重新启动也不再收到它。每次定位先调用各 ReceiveListener.onReceive("纬度,经度")，
// 再调用各 LocationChangedListener.onLocationChanged()。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LocationClient {
	private static final long FIRST_FIX_DELAY = 700; //开始监听到收到第一个位置（毫秒）
	private final BMapManager mSource;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<LocationChangedListener> mChanged = new ArrayList<LocationChangedListener>();
	private final List<ReceiveListener> mReceive = new ArrayList<ReceiveListener>();
	private final Map<Object, Location> mHeard = new WeakHashMap<Object, Location>(); //每个监听者最后收到的位置
	private Location mLast; //最新位置
	private boolean mStarted;
	private String mCoorType;
	private final Runnable mFirst = new Runnable() {
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
		mSource = new BMapManager(context);
		mSource.getLocationManager().requestLocationUpdates(new LocationListener() {
			public void onLocationChanged(Location location) {
				mLast = location;
				deliver();
			}
		});
	}

	/**
	 * The real SDK converts results to the requested coordinate system, such as bd09ll; here the
	 * Android WGS-84 latitude and longitude pass through unchanged.
	 */
	public void setCoorType(String coorType) {
		mCoorType = coorType; // 只记下，坐标不做转换
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		if (listener != null && !mChanged.contains(listener)) {
			mChanged.add(listener);
			listen();
		}
	}

	public void addRecerveListener(ReceiveListener listener) {
		if (listener != null && !mReceive.contains(listener)) {
			mReceive.add(listener);
			listen();
		}
	}

	public void start() {
		mSource.start();
		mStarted = true;
		listen();
	}

	public void stop() {
		mSource.stop();
		mStarted = false;
		mMain.removeCallbacks(mFirst);
	}

	// 定位中有监听者开始监听：稍后把当前位置给还没收到的
	private void listen() {
		if (mStarted) {
			mMain.postDelayed(mFirst, FIRST_FIX_DELAY);
		}
	}

	private void deliver() {
		Location location = mLast;
		if (location == null) {
			return;
		}
		String data = BigDecimal.valueOf(location.getLatitude()).toPlainString() + ","
				+ BigDecimal.valueOf(location.getLongitude()).toPlainString();
		for (ReceiveListener l : new ArrayList<ReceiveListener>(mReceive)) {
			if (fresh(l, location)) {
				l.onReceive(data);
			}
		}
		for (LocationChangedListener l : new ArrayList<LocationChangedListener>(mChanged)) {
			if (fresh(l, location)) {
				l.onLocationChanged();
			}
		}
	}

	// 仍在定位且监听者还没收到这个位置时记下并返回 true
	private boolean fresh(Object listener, Location location) {
		Location h = mHeard.get(listener);
		if (!mStarted || h != null && h.getLatitude() == location.getLatitude() && h.getLongitude() == location.getLongitude()) {
			return false;
		}
		mHeard.put(listener, location);
		return true;
	}
}
