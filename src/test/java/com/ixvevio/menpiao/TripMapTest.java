/*
 * Tests for the trip map. Stops are posted to the stub server in the same way as the sync service,
 * then XCDetailListMap is opened on the returned id and inspected through its static map view and
 * popup views. Taps either go through touch events on the map view or straight to an overlay's
 * onTap where a popup covers the point. Because the map view, popups, icon bitmaps and counters
 * are static, state outlives one activity, which several tests check by opening the map twice. The
 * private zoom and route-step helpers are called by reflection.
 */
package com.ixvevio.menpiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//行程地图(各站标注、弹出框、附近住宿与景点、线路播放)
public class TripMapTest extends AppTest {
	//北京的三站：天安门、王府井、天坛
	static final String[][] STOPS = {
		{"天安门看升旗", "北京市东城区天安门广场", "2024-05-01 06:00", "39.9087", "116.3975", ""},
		{"王府井逛街", "北京市东城区王府井大街", "2024-05-01 10:30", "39.9120", "116.4100", ""},
		{"天坛祈年殿", "北京市东城区天坛东里甲1号", "2024-05-01 15:00", "39.8822", "116.4066", ""}};
	
	//像XCBackService那样上传行程与记录，返回网上的行程id
	static String posttrip(String[]... stops) throws Exception {
		// The master is saved first. Its returned id goes into every detail's auidxc, so the
		// records join that trip.
		Map<String, String> m = new HashMap<String, String>();
		m.put("idxc", "0");
		m.put("vname", "北京一日游");
		m.put("isopen", "1");
		m.put("vno", "zhangsan");
		m.put("vstartdate", "2024-05-01");
		String tmp_id = pubfunc.sendPostRequest("http://mob.tripsite.example/pub/savemaster.asp", m, "utf-8", 6);
		for (String[] s : stops) {
			Map<String, String> d = new HashMap<String, String>();
			d.put("useridxc", "0");
			d.put("vno", "zhangsan");
			d.put("vcontext", s[0]);
			d.put("vrecadd", s[1]);
			d.put("drecdate", s[2]);
			d.put("vreclat", s[3]);
			d.put("vreclng", s[4]);
			d.put("vimgpath", s[5]);
			d.put("vtian", "1");
			d.put("auidxc", tmp_id);
			pubfunc.sendPostRequest("http://mob.tripsite.example/pub/savedetail.asp", d, "utf-8", 6);
		}
		return tmp_id;
	}
	
	XCDetailListMap openmap(String c_id) {
		Bundle b = new Bundle();
		b.putString("c_xc_d_id", c_id);
		b.putString("c_xc_d_title", "北京一日游");
		XCDetailListMap a = open(XCDetailListMap.class, b).get();
		idle(600);
		return a;
	}
	
	//按下再抬起：MapView 把轻点交给图层
	static void tap(GeoPoint p) {
		MapView v = XCDetailListMap.mXCMapView;
		// Converts the point to screen pixels so the down and up events land on the marker. Both
		// events share one position and are 50 ms apart.
		Point pt = v.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x, pt.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt.x, pt.y, 0));
	}
	
	static <T> T overlay(Class<T> c) {
		List<Overlay> list = XCDetailListMap.mXCMapView.getOverlays();
		// Walks from the end, so the most recently added overlay of the class is the one returned.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (c.isInstance(list.get(i))) return c.cast(list.get(i));
		}
		return null;
	}
	
	//画出地图(各图层的draw)
	static void draw() {
		MapView v = XCDetailListMap.mXCMapView;
		// Draws onto an offscreen bitmap the size of the map view, so every overlay's draw code
		// runs as it would on screen.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}
	
	static String pop(int id) {
		return ((TextView) XCDetailListMap.mXCPopView.findViewById(id)).getText().toString();
	}
	
	//三站的行程：三个标注，点第二站显示内容与日期；附近住宿加上价格标注，点一家再点按钮打开酒店页
	@Test
	public void tripShowsStopsAndOpensNearbyHotel() throws Exception {
		openmap(posttrip(STOPS));
		XCOverItemT stops = overlay(XCOverItemT.class);
		assertEquals(3, stops.size());
		assertEquals(39912000, stops.getItem(1).getPoint().getLatitudeE6());
		draw();
		
		tap(stops.getItem(1).getPoint());
		idle(10);
		assertEquals(View.VISIBLE, XCDetailListMap.mXCPopView.getVisibility());
		assertEquals("王府井逛街", pop(R.id.txt_xcpopview_title));
		assertEquals("2024-05-01 10:30", pop(R.id.txt_xcpopview_date));
		assertEquals(View.GONE, XCDetailListMap.mXCPopView.findViewById(R.id.img_xcpopview_pic).getVisibility());
		
		// The nearby-lodging button adds a layer of three hotels whose titles end in the @$@
		// separator and a price label. The long idle lets that load finish.
		XCDetailListMap.mXCPopView.findViewById(R.id.btn_xcpopview_zbbg).performClick();
		idle(1000);
		BDXCOverItemT hotels = overlay(BDXCOverItemT.class);
		assertEquals(3, hotels.size());
		assertTrue(hotels.getItem(0).getTitle().endsWith("@$@￥199(如家)"));
		assertTrue(hotels.getItem(2).getTitle().endsWith("@$@￥229(汉庭)"));
		draw();
		
		tap(hotels.getItem(2).getPoint());
		idle(10);
		assertEquals(View.VISIBLE, XCDetailListMap.mSCPopView.getVisibility());
		assertEquals(" 汉庭酒店(前门店) ￥229元起 ", ((TextView) XCDetailListMap.mSCPopView.findViewById(R.id.txtView)).getText().toString());
		XCDetailListMap.mSCPopView.findViewById(R.id.btn_detail).performClick();
		Intent web = started();
		assertEquals(coopwebmain.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.tripsite.example/hotel/info.asp?i_t=no&i_bg=0&c_uid=102", web.getStringExtra("c_cur_url"));
	}
	
	//附近景点：点景点打开景点页并记入历史；断网时只提示网络错误
	@Test
	public void nearbySightKeepsHistoryOrWarnsOffline() throws Exception {
		openmap(posttrip(STOPS));
		tap(overlay(XCOverItemT.class).getItem(1).getPoint());
		XCDetailListMap.mXCPopView.findViewById(R.id.btn_xcpopview_zbjd).performClick();
		BDXCOverItemT sights = overlay(BDXCOverItemT.class);
		// Sight titles are fields joined by @$@, and field 3 is the name.
		assertEquals("王府井大街", sights.getItem(0).getTitle().split("@\\$@")[3]);
		assertEquals(3, sights.size());
		
		idle(1000);
		//景点在弹出框下面：像MapView那样把这一点交给图层
		assertTrue(sights.onTap(sights.getItem(0).getPoint(), XCDetailListMap.mXCMapView));
		assertEquals(" 王府井大街  ", ((TextView) XCDetailListMap.mSCPopView.findViewById(R.id.txtView)).getText().toString());
		XCDetailListMap.mSCPopView.findViewById(R.id.btn_detail).performClick();
		assertEquals("http://m.tripsite.example/jingdian/info.asp?i_t=no&i_bg=0&c_id=401", started().getStringExtra("c_cur_url"));
		// Opening the sight writes a history row with ilb 2 and vlinkid 401.
		Cursor c = new SQLiteHelper(app).getReadableDatabase().rawQuery("SELECT ilb,vlinkid FROM ixvevio_history", null);
		assertTrue(c.moveToFirst());
		assertEquals("2", c.getString(0));
		assertEquals("401", c.getString(1));
		c.close();
		
		network(null);
		XCDetailListMap.mSCPopView.findViewById(R.id.btn_detail).performClick();
		assertNull(started());
		assertEquals(app.getString(R.string.net_message), toast());
	}
	
	//开始按钮：标记一站一站走，到站显示该站弹出框，最后按站数提示
	@Test
	public void routePlaysToTheEnd() throws Exception {
		XCDetailListMap a = openmap(posttrip(STOPS));
		idle(1000);
		a.findViewById(R.id.img_xcdetaillistmap_ruxian).performClick();
		assertEquals("天安门看升旗", pop(R.id.txt_xcpopview_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pBar_xcdetaillistmap_ruxian).getVisibility());
		Set<String> shown = new LinkedHashSet<String>();
		String end = "不会吧，行程就这么点路程，走的不过瘾！";
		// Runs up to 400 rounds, each idling 250 ms and sleeping 30 ms, until the end toast
		// appears. Each round notes the popup title if one is showing, so the stops passed on the
		// way are collected.
		for (int i = 0; i < 400 && !end.equals(toast()); i++) {
			idle(250);
			if (XCDetailListMap.mXCPopView.getVisibility() == View.VISIBLE) shown.add(pop(R.id.txt_xcpopview_title));
			Thread.sleep(30);
		}
		assertEquals(end, toast());
		assertTrue(shown.toString(), shown.contains("王府井逛街") && shown.contains("天坛祈年殿"));
		GeoPoint car = overlay(XCMoveOverItemT.class).getItem(0).getPoint();
		// The moving marker ends on the last stop, within 1500 millionths of a degree.
		assertEquals(39882200, car.getLatitudeE6(), 1500);
		assertEquals(116406600, car.getLongitudeE6(), 1500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_xcdetaillistmap_ruxian).getVisibility());
	}
	
	//弹出框的图片按标题拆出：本地图片直接读，网络图片下载，一个字符算没有图片；点图片用PhotoView看；没坐标的记录不标注
	@Test
	public void popupPictureOpensPhotoView() throws Exception {
		File dir = new File(app.getCacheDir(), "sdcard");
		dir.mkdirs();
		File f = new File(dir, "p.png");
		FileOutputStream out = new FileOutputStream(f);
		// A 40 by 30 PNG in the cache's sdcard folder serves as the local picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = "http://img.tripsite.example/down/place.png";
		// Four records: a local picture, one with empty coordinates, a network picture and a
		// one-character picture path. Only the three with coordinates become stops.
		XCDetailListMap a = openmap(posttrip(new String[] {"本地图", "地址", "2024-05-01 06:00", "39.9087", "116.3975", f.getPath()},
				new String[] {"没坐标", "地址", "2024-05-01 08:00", "", "", ""},
				new String[] {"网络图", "地址", "2024-05-01 09:00", "39.9120", "116.4100", url},
				new String[] {"无图", "地址", "2024-05-01 10:00", "39.8822", "116.4066", "x"}));
		XCOverItemT stops = overlay(XCOverItemT.class);
		assertEquals(3, stops.size());
		draw();
		final ImageView pic = (ImageView) XCDetailListMap.mXCPopView.findViewById(R.id.img_xcpopview_pic);
		
		tap(stops.getItem(0).getPoint());
		// A local path is read directly, so the 40-pixel-wide bitmap is present right after the
		// tap.
		assertEquals(40, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		pic.performClick();
		Intent photo = started();
		assertEquals(f.getPath(), photo.getStringExtra("c_pic"));
		ImageView big = (ImageView) Robolectric.buildActivity(PhotoView.class, photo).setup().get().findViewById(R.id.img_photoview_pic);
		assertEquals(30, ((BitmapDrawable) big.getDrawable()).getBitmap().getHeight());
		
		//后两站在弹出框下面：像MapView那样交给图层
		stops.onTap(stops.getItem(1).getPoint(), XCDetailListMap.mXCMapView);
		assertEquals("网络图", pop(R.id.txt_xcpopview_title));
		// A network picture arrives later. The stub image is 120 pixels wide, so the test waits
		// for that width here and again in PhotoView.
		waitfor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 120);
		pic.performClick();
		photo = started();
		assertEquals(url, photo.getStringExtra("c_pic"));
		final ImageView big2 = (ImageView) Robolectric.buildActivity(PhotoView.class, photo).setup().get().findViewById(R.id.img_photoview_pic);
		waitfor(() -> big2.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big2.getDrawable()).getBitmap().getWidth() == 120);
		
		stops.onTap(stops.getItem(2).getPoint(), XCDetailListMap.mXCMapView);
		assertEquals("2024-05-01 10:00", pop(R.id.txt_xcpopview_date));
		assertEquals(View.GONE, pic.getVisibility());
		// A one-character path counts as no picture: the view is hidden and the static picture
		// field is left empty.
		assertEquals("", XCOverItemT.c_overitem_pic);
	}
	
	//换一个读不到的行程(连不上服务器)：没有标注，开始后不显示上一个行程的站，直接结束
	@Test
	public void unreadTripPlaysNothing() throws Exception {
		Bundle b = new Bundle();
		b.putString("c_xc_d_id", posttrip(STOPS));
		ActivityController<XCDetailListMap> first = open(XCDetailListMap.class, b);
		idle(600);
		// The static stop count is 3 after the first map, so the second map must not reuse it.
		assertEquals(3, XCOverItemT.c_overitem_count);
		first.pause().stop().destroy();
		String tmp_id = posttrip(STOPS[0]);
		// With this property set, the next map gets no trip data. No stop layer is added, and
		// starting the route shows no popup from the earlier trip and ends with the usual toast.
		System.setProperty("http.proxyPort", "1");
		XCDetailListMap a = openmap(tmp_id);
		assertNull(overlay(XCOverItemT.class));
		a.findViewById(R.id.img_xcdetaillistmap_ruxian).performClick();
		assertEquals(View.GONE, XCDetailListMap.mXCPopView.getVisibility());
		idle(5000);
		assertEquals("不会吧，行程就这么点路程，走的不过瘾！", toast());
		draw();
	}
	
	//两点的距离(百万分之一度，除1000)定缩放级别，边界值属于较近的一级
	@Test
	public void zoomFromDistance() throws Exception {
		XCDetailListMap a = openmap("0");
		Method zoom = XCDetailListMap.class.getDeclaredMethod("showmapzoom", GeoPoint.class, GeoPoint.class);
		zoom.setAccessible(true);
		// Each case holds lat and lng offsets in millionths of a degree, then the expected zoom.
		// Divided by 1000, 6000 and 8000 give a distance of 10, which stays at 14, while 8001 just
		// passes 10 and drops to 13. Likewise 2000 stays at 15 but 2001 falls to 14, and 300000
		// with 400000 gives 500, level 11.
		int[][] cases = {{0, 0, 15}, {2000, 0, 15}, {0, 2001, 14}, {6000, 8000, 14}, {6000, 8001, 13},
				{300000, 400000, 11}, {8670000, 5070000, 7}, {180000000, 360000000, 5}};
		for (int[] c : cases) {
			GeoPoint s = new GeoPoint(39900000, 116400000);
			assertEquals(c[0] + "," + c[1], c[2], zoom.invoke(a, s, new GeoPoint(s.getLatitudeE6() + c[0], s.getLongitudeE6() + c[1])));
			// The method also sets the zoom it returns on the map view.
			assertEquals(c[2], XCDetailListMap.mXCMapView.getZoomLevel());
		}
	}
	
	//过渡点：沿像素变化大的一轴按步长走，另一轴平分，不含起点；两点重合时为起点与终点
	@SuppressWarnings("unchecked")
	@Test
	public void stepsBetweenTwoPoints() throws Exception {
		XCDetailListMap a = openmap("0");
		Method steps = XCDetailListMap.class.getDeclaredMethod("getmapzbbs", GeoPoint.class, GeoPoint.class);
		steps.setAccessible(true);
		MapView v = XCDetailListMap.mXCMapView;
		// Step size follows the zoom, so the zoom is fixed at 14, where one step is 10 pixels.
		v.getController().setZoom(14);
		Projection pj = v.getProjection();
		GeoPoint s = pj.fromPixels(100, 200);
		//右95上30：缩放14每步10像素，共10步，每步上3像素
		List<GeoPoint> pts = (List<GeoPoint>) steps.invoke(a, s, pj.fromPixels(195, 170));
		assertEquals(14, v.getZoomLevel());
		// Moving 95 right and 30 up, x dominates. Ten 10-pixel steps run from 110 to 200,
		// overshooting the end at 195, and y rises 3 pixels per step, from 197 to 170. The start
		// point is not included.
		assertEquals(10, pts.size());
		assertEquals(new Point(110, 197), pj.toPixels(pts.get(0), null));
		assertEquals(new Point(200, 170), pj.toPixels(pts.get(9), null));
		//左20下60：y轴为主，6步
		pts = (List<GeoPoint>) steps.invoke(a, s, pj.fromPixels(80, 260));
		// Moving 20 left and 60 down, y dominates with six 10-pixel steps, and x moves about 3.3
		// pixels per step, so the first point is at 96.
		assertEquals(6, pts.size());
		assertEquals(new Point(96, 210), pj.toPixels(pts.get(0), null));
		assertEquals(260, pj.toPixels(pts.get(5), null).y);
		assertEquals(80, pj.toPixels(pts.get(5), null).x, 1);
		//同一点
		pts = (List<GeoPoint>) steps.invoke(a, s, s);
		// Identical points give just the start and the end.
		assertEquals(2, pts.size());
		assertEquals(s, pts.get(1));
	}
	
	//离开地图再打开：站点图标不是已回收的图(资源缓存里的图不能回收)
	@Test
	public void reopenedMapDrawsIcons() throws Exception {
		String tmp_id = posttrip(STOPS);
		Bundle b = new Bundle();
		b.putString("c_xc_d_id", tmp_id);
		ActivityController<XCDetailListMap> first = open(XCDetailListMap.class, b);
		idle(600);
		first.pause().stop().destroy();
		openmap(tmp_id);
		assertEquals(3, overlay(XCOverItemT.class).size());
		// The static icon bitmaps survive the first activity's destroy and must not be recycled,
		// or the reopened map would draw recycled bitmaps.
		assertFalse(XCDetailListMap.mBitXC.isRecycled());
		assertFalse(XCDetailListMap.mBitXCJZPic.isRecycled());
	}
	
	//线路等下一段时或正在走时按返回：销毁后不再走
	@Test
	public void routeStopsWhenLeft() throws Exception {
		Bundle b = new Bundle();
		b.putString("c_xc_d_id", posttrip(STOPS));
		// Runs twice: first destroyed right after the route starts, then destroyed after 5 s while
		// it is moving. There are no assertions; the test passes if the idling after destroy
		// raises nothing.
		for (int n = 0; n < 2; n++) {
			ActivityController<XCDetailListMap> c = open(XCDetailListMap.class, b);
			idle(600);
			c.get().findViewById(R.id.img_xcdetaillistmap_ruxian).performClick();
			if (n == 1) {
				idle(5000);
				Thread.sleep(300);
			}
			c.pause().stop().destroy();
			// About 10 s of idling lets any pending route step fire after the destroy.
			for (int i = 0; i < 40; i++) {
				idle(250);
				Thread.sleep(30);
			}
		}
	}
	
	//走动的标记：底边中点在坐标上；还没走就点它，显示要去的那一站
	@Test
	public void carMarkerSitsOnPointAndTaps() throws Exception {
		XCDetailListMap a = openmap(posttrip(STOPS));
		GeoPoint p = overlay(XCOverItemT.class).getItem(0).getPoint();
		Drawable d = a.getResources().getDrawable(R.drawable.icon_route_pic);
		XCDetailListMap.mXCMapView.getOverlays().add(new XCMoveOverItemT(d, a, Arrays.asList(p), 0, 1));
		draw();
		// Drawing sets the bounds so their bottom edge is 0, which puts the bottom middle of the
		// icon on the point.
		assertEquals(0, d.getBounds().bottom);
		tap(p);
		// Before the marker moves, tapping it shows the stop it is heading to, the second one.
		assertEquals("王府井逛街", pop(R.id.txt_xcpopview_title));
	}
}
