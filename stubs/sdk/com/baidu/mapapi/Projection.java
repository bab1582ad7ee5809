// 百度地图 SDK 的简单替身（这里没有地图渲染器）：按缩放级别的线性投影。视图中心 = 地图中心，
// 每度 256*2^zoom/360 像素（经纬两个方向相同），x 随经度增大，y 随纬度减小而向下增大。
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mView;

	Projection(MapView view) {
		mView = view;
	}

	// 每百万分之一度对应的像素
	private double scaleE6() {
		return 256.0 * Math.pow(2, mView.getZoomLevel()) / 360.0 / 1E6;
	}

	/**
	 * The mapping is linear here, unlike the SDK's Mercator projection, so latitude lines stay
	 * evenly spaced at every latitude.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mView.getMapCenter();
		double s = scaleE6();
		out.x = mView.getWidth() / 2 + (int) Math.round(((long) in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = mView.getHeight() / 2 - (int) Math.round(((long) in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mView.getMapCenter();
		double s = scaleE6();
		long lat = c.getLatitudeE6() - Math.round((y - mView.getHeight() / 2) / s);
		long lng = c.getLongitudeE6() + Math.round((x - mView.getWidth() / 2) / s);
		return new GeoPoint((int) lat, (int) lng);
	}
}
