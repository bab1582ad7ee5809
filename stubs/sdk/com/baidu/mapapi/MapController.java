// 百度地图 SDK 的简单替身（这里没有地图渲染器）：控制器直接改 MapView 的中心和缩放级别（同步，无动画），
// 然后重新布局和重画。
package com.baidu.mapapi;

public class MapController {
	private final MapView mView;

	MapController(MapView view) {
		mView = view;
	}

	// 缩放级别限制在 1..19，返回实际级别
	public int setZoom(int zoomLevel) {
		mView.setZoomAndCenter(Math.max(1, Math.min(19, zoomLevel)), null);
		return mView.getZoomLevel();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mView.setZoomAndCenter(mView.getZoomLevel(), point);
	}
}
