/*
 * A map overlay that always holds exactly one marker, positioned from the supplied point list. The
 * constructor places the marker at the first point. updateCarItem replaces the item and calls
 * populate again, so createItem and size always report that single item. Tapping the marker passes
 * the end index given at construction to XCDetailListMap.showxconTap.
 */
package com.ixvevio.menpiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.List;

/**
 * 单个移动标记的Overlay
 */
class XCMoveOverItemT extends ItemizedOverlay<OverlayItem> {
	private List<GeoPoint> mGeoPoints;
	private OverlayItem mCarItem;
	private Drawable marker;
	private Context mContext;
	private Bitmap cur_bitmap;
	private int i_s=0,i_e=0;
	public XCMoveOverItemT(Drawable defaultMarker, Context context,
			List<GeoPoint> GeoPoints,int i_start,int i_end) {
		super(boundCenterBottom(defaultMarker));
		i_s=i_start;
		i_e=i_end;
		mContext = context;
		mGeoPoints = GeoPoints;

		// The point list must be non-empty, since get(0) throws on an empty list.
		mCarItem = new OverlayItem(mGeoPoints.get(0), "朋友", "我正在走往下一站");
		marker = defaultMarker; // 已按底部居中，draw 后再调整
		// 初始化
		populate();
    }
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// 调整位置，Item底部才是指定的坐标
		boundCenterBottom(marker);
	}
	/**
	 * 更新标记的坐标
	 * 
	 * @param geoPoint
	 * @param position
	 * @param i_x 行程序号，作为Snippet
	 */
	public void updateCarItem(GeoPoint geoPoint, int position, int i_x) {
		// 更新GeoPoint和Snippet
		mCarItem = new OverlayItem(geoPoint, "这里是行程的第 ", String.valueOf(i_x));
		// 重新Populate
		populate();
	}
	/**
	 * 将标记移到第N个点
	 * 
	 * @param position
	 * @param i_x 行程序号
	 */
	public void updateCarItem(int position, int i_x) {
		// position must be a valid index into the point list given to the constructor.
		GeoPoint geoPoint = mGeoPoints.get(position);
		updateCarItem(geoPoint, position, i_x);
	}

	@Override
	// 不吸附到Item
	public boolean onSnapToItem(int pX, int pY, Point pSnapPoint,
			MapView pMapView) {
		// Returning false keeps the map from snapping to the marker.
		return false;
	} 	 

	@Override
	protected boolean onTap(int index) {
		XCDetailListMap.showxconTap(i_e,0,mContext); // 显示正前往(或已到达)的那一站
		 return true;
	}
	  protected OverlayItem createItem(int index) {
		return mCarItem;
	 }
	 public int size() {
		return 1;
	 }
}
