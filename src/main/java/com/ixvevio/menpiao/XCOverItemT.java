/*
 * Map overlay of one trip's stations. The constructor fetches the stations of
 * XCDetailListMap.c_cur_id from the server and keeps those with numeric coordinates in the static
 * mXCGeoList. It then calls populate, which makes ItemizedOverlay build its items through size and
 * createItem. draw paints each station with one of two bitmaps held by XCDetailListMap, and a tap
 * hands the index to XCDetailListMap.showxconTap. Because the list and counters are static, every
 * instance sees the stations of the last trip read.
 */
package com.ixvevio.menpiao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程各站的Overlay：读取网上行程XCDetailListMap.c_cur_id的记录，按顺序为各站。
 * 标题格式 "id@$@地址@$@图片@$@类别,id@$@日期"，说明为记录内容，点击显示该站的弹出框。
 */
class XCOverItemT extends ItemizedOverlay<OverlayItem> {
	/**
	 * Shared by all instances. createItem and size read it, so it must be filled before populate.
	 */
	static List<OverlayItem> mXCGeoList = new ArrayList<OverlayItem>();
	static int c_overitem_count = 0;
	static String c_overitem_pic = "";
	static String c_overitem_xcid = ""; //mXCGeoList所属的行程
	private Context mContext;
	
	public XCOverItemT(Drawable marker, Context context) throws Exception {
		super(boundCenterBottom(marker));
		mContext = context;
		//换了行程先清空，读取失败时不留上一个行程的站
		if (!c_overitem_xcid.equals(XCDetailListMap.c_cur_id)) {
			mXCGeoList = new ArrayList<OverlayItem>();
			c_overitem_count = 0;
			c_overitem_xcid = XCDetailListMap.c_cur_id;
		}
		// If readxcdata throws, the constructor exits before this assignment. The list then stays
		// as reset above, or as it was for the same trip.
		mXCGeoList = readxcdata();
		c_overitem_count = mXCGeoList.size();
		// populate must follow the list update so the overlay's items match size().
		populate();
	}
	
	//读取行程的各站
	private List<OverlayItem> readxcdata() throws Exception {
		List<OverlayItem> tmp_list = new ArrayList<OverlayItem>();
		// c_ac is the lowercase MD5 of a fixed prefix plus c_cur_acdate, and it is sent together
		// with that date.
		Element root = ((pubapplication) mContext.getApplicationContext()).readwebxml(
				XCDetailListMap.c_domain + "map/xcdetailmap.asp", "c_id=" + XCDetailListMap.c_cur_id
				+ "&c_ac=" + MD5.lowMD5("ixvevio_xcmapdata_" + XCDetailListMap.c_cur_acdate)
				+ "&c_acdate=" + XCDetailListMap.c_cur_acdate);
		NodeList lists = root.getElementsByTagName("lists");
		for (int i = 0; i < lists.getLength(); i++) {
			Element e = (Element) lists.item(i);
			String c_id = pubapplication.xmltext(e, "c_id");
			String tmp_lat = pubapplication.xmltext(e, "c_lat");
			String tmp_lng = pubapplication.xmltext(e, "c_lng");
			//没有坐标的记录不能标注
			pubapplication tmp_app = (pubapplication) mContext.getApplicationContext();
			if (!tmp_app.isNum(tmp_lat) || !tmp_app.isNum(tmp_lng)) continue;
			// GeoPoint takes integer microdegrees, so 39.915 becomes 39915000; the cast drops any
			// further decimals.
			GeoPoint pt = new GeoPoint((int) (Double.parseDouble(tmp_lat) * 1E6),
					(int) (Double.parseDouble(tmp_lng) * 1E6));
			// The third "@$@" field is the picture, which draw checks. The 1 before the repeated
			// id is the category.
			tmp_list.add(new OverlayItem(pt, c_id + "@$@" + pubapplication.xmltext(e, "c_addr") + "@$@"
					+ pubapplication.xmltext(e, "c_pic") + "@$@1," + c_id + "@$@" + pubapplication.xmltext(e, "c_date"),
					pubapplication.xmltext(e, "c_text")));
		}
		return tmp_list;
	}
	
	//各站标记，有图片的站用图片标记
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Paint paint = new Paint();
		// Drawn from the last item to the first, so item 0 ends up on top.
		for (int i = size() - 1; i >= 0; i--) {
			Point point = projection.toPixels(getItem(i).getPoint(), null);
			String title = getItem(i).getTitle();
			// Splitting with -1 keeps empty fields, so index 2 exists even when the picture is
			// empty. A length over 1 counts as a picture.
			boolean tmp_ispic = title.split("@\\$@", -1)[2].length() > 1;
			if (tmp_ispic && XCDetailListMap.mBitXCJZPic != null) {
				// The bitmap's bottom centre sits on the point, matching the boundCenterBottom
				// marker.
				canvas.drawBitmap(XCDetailListMap.mBitXCJZPic, point.x - XCDetailListMap.mBitXCJZPic.getWidth() / 2,
						point.y - XCDetailListMap.mBitXCJZPic.getHeight(), paint);
			} else if (XCDetailListMap.mBitXC != null) {
				canvas.drawBitmap(XCDetailListMap.mBitXC, point.x - XCDetailListMap.mBitXC.getWidth() / 2,
						point.y - XCDetailListMap.mBitXC.getHeight(), paint);
			}
		}
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mXCGeoList.get(i);
	}
	
	@Override
	public int size() {
		return mXCGeoList.size();
	}
	
	@Override
	protected boolean onTap(int i) {
		return XCDetailListMap.showxconTap(i, 0, mContext);
	}
}
