/*
 * Tests for the partner web frame coopwebmain and its child window coopwebshow. Link clicks are
 * simulated by asking the WebView's client whether it overrides the URL. Pages are pushed into the
 * shadow history by hand, so back navigation has entries to return to. The tests check which URL
 * each window loads, when the map button shows and which point it passes on. They also cover
 * special links, app downloads and their broadcasts, cache clearing and JavaScript alerts.
 */
package com.ixvevio.menpiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

//合作网站框架 coopwebmain；子窗口 coopwebshow
public class WebFrameTest extends AppTest {
	static final String HOME = "http://m.travel.example/";
	static final String PERM = "com.ixvevio.menpiao.permission.APKDOWN";
	
	//如推荐按钮那样打开
	<T extends Activity> T web(Class<T> c, String url) {
		Bundle b = new Bundle();
		b.putInt("c_zoom", 0);
		b.putInt("c_share", 1);
		b.putString("c_cur_url", url);
		return open(c, b).get();
	}
	
	static WebView wv(Activity a) {
		return (WebView) a.findViewById(R.id.coop_web_wv);
	}
	
	//网页中点链接：WebView 询问其客户端
	static boolean follow(Activity a, String url) {
		WebViewClient client = shadowOf(wv(a)).getWebViewClient();
		// A return of true means the window handled the link itself; false leaves loading to the
		// WebView.
		return client.shouldOverrideUrlLoading(wv(a), url);
	}
	
	static String loaded(Activity a) {
		return shadowOf(wv(a)).getLastLoadedUrl();
	}
	
	static int mapbtn(Activity a) {
		return a.findViewById(R.id.btn_coopweb_map).getVisibility();
	}
	
	//加载首页，点带坐标的链接显示地图按钮，地图居中该点；返回回到上一页，无历史时关闭
	@Test
	public void mainFollowsPointLinkOpensMapAndGoesBack() {
		coopwebmain m = web(coopwebmain.class, HOME);
		assertEquals(HOME, loaded(m));
		// Each shown page is pushed into the shadow history, so goBack and getUrl have an entry to
		// work from.
		shadowOf(wv(m)).pushEntryToHistory(HOME);
		assertEquals(View.GONE, mapbtn(m));
		
		String hotel = HOME + "hotel/info.asp?c_id=3&lat=39.9087&lon=116.3975&z=1";
		// A link carrying lat and lon loads in the same window and makes the map button visible.
		assertTrue(follow(m, hotel));
		assertEquals(hotel, loaded(m));
		shadowOf(wv(m)).pushEntryToHistory(hotel);
		assertEquals(View.VISIBLE, mapbtn(m));
		
		m.findViewById(R.id.btn_coopweb_map).performClick();
		Intent map = started();
		assertEquals(mapshow.class.getName(), map.getComponent().getClassName());
		mapshow s = Robolectric.buildActivity(mapshow.class, map).setup().get();
		GeoPoint c = ((MapView) s.findViewById(R.id.bmap_mapshow)).getMapCenter();
		// 39.9087 becomes 39908700 millionths of a degree at the map centre.
		assertEquals(39908700, c.getLatitudeE6(), 10);
		assertEquals(116397500, c.getLongitudeE6(), 10);
		
		m.findViewById(R.id.btn_coopweb_goback).performClick();
		assertEquals(HOME, wv(m).getUrl());
		assertEquals(View.GONE, mapbtn(m));
		assertFalse(m.isFinishing());
		// With no earlier page left, back closes the window.
		m.findViewById(R.id.btn_coopweb_goback).performClick();
		assertTrue(m.isFinishing());
	}
	
	//合作网站列表页上的链接在子窗口打开；子窗口自己加载链接(不再开新窗口)，返回与退出
	@Test
	public void listPageLinkOpensShowWindow() {
		String list = "http://m.tourhub.example/hotel/list.asp?c_city=4001";
		coopwebmain m = web(coopwebmain.class, list);
		String info = "http://m.tourhub.example/hotel/info.asp?c_id=5&lat=31.23&lng=121.47";
		// A link from a partner list page is not loaded here. The main window stays on the list
		// and starts coopwebshow with the link.
		assertTrue(follow(m, info));
		assertEquals(list, loaded(m));
		Intent in = started();
		assertEquals(coopwebshow.class.getName(), in.getComponent().getClassName());
		assertEquals(info, in.getStringExtra("c_cur_url"));
		
		coopwebshow s = Robolectric.buildActivity(coopwebshow.class, in).setup().get();
		assertEquals(info, loaded(s));
		shadowOf(wv(s)).pushEntryToHistory(info);
		assertTrue(follow(s, list));
		shadowOf(wv(s)).pushEntryToHistory(list);
		assertEquals(View.GONE, mapbtn(s));
		// In the child window the same link loads in place and starts no further window.
		assertTrue(follow(s, info));
		assertEquals(info, loaded(s));
		assertNull(started());
		assertEquals(View.VISIBLE, mapbtn(s));
		s.findViewById(R.id.btn_coopweb_map).performClick();
		assertEquals(31.23, started().getDoubleExtra("c_lat", 0), 1e-5);
		
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(info, wv(s).getUrl());
		s.findViewById(R.id.btn_coopweb_exit).performClick();
		assertTrue(s.isFinishing());
	}
	
	//坐标：lat= 与 lon= 或 lng=，取到 & 为止；缺一个或没有时隐藏地图按钮
	@Test
	public void pointParsing() {
		coopwebmain m = web(coopwebmain.class, HOME);
		// lat pairs with either lon or lng, and each value runs to the next &, so 22.54 and 114.06
		// are found even with other parameters around them. A missing half, or the text undefined,
		// hides the button.
		String[][] cases = {
			{"a.asp?lat=39.9&lon=116.4", "39.9", "116.4"},
			{"a.asp?id=1&lat=22.54&x=2&lng=114.06&z=15", "22.54", "114.06"},
			{"a.asp?lat=39.9", null, null},
			{"a.asp?id=1", null, null},
			{"a.asp?lat=30.5&lng=104.07", "30.5", "104.07"},
			{"a.asp?lon=116.4", null, null},
			{"a.asp?lat=undefined&lon=undefined", null, null}};
		for (String[] c : cases) {
			assertTrue(follow(m, HOME + c[0]));
			assertEquals(c[0], c[1] == null ? View.GONE : View.VISIBLE, mapbtn(m));
			if (c[1] == null) continue;
			m.findViewById(R.id.btn_coopweb_map).performClick();
			Intent map = started();
			assertEquals(c[0], Float.parseFloat(c[1]), map.getDoubleExtra("c_lat", 0), 1e-6);
			assertEquals(c[0], Float.parseFloat(c[2]), map.getDoubleExtra("c_lng", 0), 1e-6);
		}
		// The child window also hides the button for undefined values.
		coopwebshow s = web(coopwebshow.class, HOME);
		assertTrue(follow(s, HOME + "a.asp?lat=undefined&lng=undefined"));
		assertEquals(View.GONE, mapbtn(s));
	}
	
	//点链接并记入网页历史
	static void go(Activity a, String url) {
		assertTrue(follow(a, url));
		shadowOf(wv(a)).pushEntryToHistory(url);
	}
	
	//地图按钮打开的纬度
	double mapat(Activity a) {
		assertEquals(View.VISIBLE, mapbtn(a));
		a.findViewById(R.id.btn_coopweb_map).performClick();
		return started().getDoubleExtra("c_lat", 0);
	}
	
	//返回后(返回按钮或返回键)，地图按钮与坐标都是现在这一页的；只有 lat 的页没有按钮
	@Test
	public void backShowsPointOfPageNowShown() {
		// Four pages: a has lat and lon, b has lat and lng, plain has neither, and latonly has lat
		// alone.
		String a = HOME + "a.asp?lat=39.9&lon=116.4", b = HOME + "b.asp?lat=31.2&lng=121.5", plain = HOME + "c.asp", latonly = HOME + "d.asp?lat=30.5";
		coopwebmain m = web(coopwebmain.class, HOME);
		shadowOf(wv(m)).pushEntryToHistory(HOME);
		go(m, a);
		go(m, b);
		m.findViewById(R.id.btn_coopweb_goback).performClick();
		// Back from b lands on a, so the map opens at a's 39.9.
		assertEquals(39.9, mapat(m), 1e-5);
		go(m, plain);
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		// The back key from plain also returns to a, with a's point.
		assertEquals(39.9, mapat(m), 1e-5);
		go(m, latonly);
		go(m, b);
		m.findViewById(R.id.btn_coopweb_goback).performClick();
		// Back from b to latonly hides the button, since a lat without a longitude is no point.
		assertEquals(View.GONE, mapbtn(m));
		
		//子窗口：首页(lat 与 lng)打开时没有按钮，点无坐标链接后返回，地图在首页的点
		String first = "http://m.tourhub.example/hotel/info.asp?c_id=5&lat=31.23&lng=121.47";
		coopwebshow s = web(coopwebshow.class, first);
		shadowOf(wv(s)).pushEntryToHistory(first);
		// The child window's first page has a point, yet the button is hidden right after opening.
		// It shows once back returns to that page.
		assertEquals(View.GONE, mapbtn(s));
		go(s, plain);
		s.findViewById(R.id.btn_coopweb_goback).performClick();
		assertEquals(31.23, mapat(s), 1e-5);
		go(s, a);
		go(s, b);
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(39.9, mapat(s), 1e-5);
	}
	
	//设备上 goBack 是异步的(这里 setCanGoBack 后 goBack 不立即换页)：按钮与坐标取返回到的那一页
	@Test
	public void backReadsPageGoneBackToNotPageLeft() {
		String a = HOME + "a.asp?lat=39.9&lon=116.4", b = HOME + "b.asp?lat=31.2&lng=121.5";
		coopwebmain m = web(coopwebmain.class, HOME);
		coopwebshow s = web(coopwebshow.class, HOME);
		for (Activity x : new Activity[] {m, s}) {
			shadowOf(wv(x)).pushEntryToHistory(HOME);
			go(x, a);
			go(x, b);
			// With goBack allowed, the shadow still reports b afterwards. The button and point
			// must therefore come from the page being returned to, a, not from getUrl.
			shadowOf(wv(x)).setCanGoBack(true);
		}
		m.findViewById(R.id.btn_coopweb_goback).performClick();
		assertEquals(b, wv(m).getUrl());
		assertEquals(39.9, mapat(m), 1e-5);
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(39.9, mapat(s), 1e-5);
	}
	
	//返回本站标记、点评、应用商店：由本程序重新加载 c_web_tmp_url(返回 true，两个窗口一样)；空白页不处理；退出页上返回即关闭；出错关闭
	@Test
	public void linkKindsReloadOrClose() {
		coopwebmain m = web(coopwebmain.class, HOME);
		// Each link carries a partner marker string, a custom scheme or an app store address. All
		// of them are answered true in both windows and reload app.c_web_tmp_url.
		String[] back = {"http://m.ly.example/x?" + app.c_pub_gl_cooptc, "http://m.xc.example/?a=1&" + app.c_pub_gl_coopxc,
			"http://zn.example/?" + app.c_pub_gl_coopzn, "http://m.dp.example/?" + app.c_pub_gl_coopdp,
			"DianPing://home?id=1", "https://itunes.apple.com/cn/app/id1"};
		for (Activity a : new Activity[] {m, web(coopwebshow.class, HOME)}) for (String u : back) {
			follow(a, HOME + "a.asp");
			assertTrue(u, follow(a, u));
			assertEquals(u, app.c_web_tmp_url, loaded(a));
		}
		follow(m, HOME + "a.asp");
		// The blank page returns false and changes nothing: the last load stays a.asp and no
		// activity starts.
		assertFalse(follow(m, "about:blank"));
		assertEquals(HOME + "a.asp", loaded(m));
		assertNull(started());
		
		shadowOf(wv(m)).pushEntryToHistory(HOME);
		follow(m, "http://m.tourhub.example/coop/?c=1");
		shadowOf(wv(m)).pushEntryToHistory("http://m.tourhub.example/coop/?c=1");
		// On the partner coop page, back closes the window without calling goBack at all.
		m.findViewById(R.id.btn_coopweb_goback).performClick();
		assertEquals(0, shadowOf(wv(m)).getGoBackInvocations());
		assertTrue(m.isFinishing());
		
		coopwebmain e = web(coopwebmain.class, HOME);
		// A load error reported to the client closes the window.
		shadowOf(wv(e)).getWebViewClient().onReceivedError(wv(e), -2, "host", HOME);
		assertTrue(e.isFinishing());
	}
	
	//应用链接：已安装则启动；未安装则下载到存储卡，广播后请求安装
	@Test
	public void appLinkStartsAppOrDownloadsAndInstalls() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.ixvevio.jieban";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// Registering the package makes the app count as installed. Its link then launches that
		// app's splash_main with ACTION_VIEW, and the page stays unchanged.
		shadowOf(app.getPackageManager()).installPackage(pi);
		coopwebmain m = web(coopwebmain.class, HOME);
		assertTrue(follow(m, app.updatehttp + app.down_file_jieban));
		Intent run = started();
		assertEquals("com.ixvevio.jieban.splash_main", run.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, run.getAction());
		assertEquals(HOME, loaded(m));
		
		final File apk = new File(app.pub_cur_sdcard + app.down_file_youji);
		// The apk is deleted first, so the download must write it anew. The install intent is
		// awaited because it arrives asynchronously.
		apk.delete();
		assertTrue(follow(m, app.updatehttp + app.down_file_youji));
		final Intent[] inst = new Intent[1];
		waitfor(() -> (inst[0] = started()) != null);
		// The saved file must match the stub server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/down/" + app.down_file_youji).toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, inst[0].getAction());
		assertEquals("application/vnd.android.package-archive", inst[0].getType());
		// The install request views the saved file with the Android package archive type.
		assertEquals(apk.getPath(), inst[0].getData().getPath());
	}
	
	//下载完成广播：只收本程序(带权限)发的；同一程序点几次只一个接收器，每个下载一次安装；退出后不再收
	@Test
	public void apkBroadcastOnlyFromAppOncePerDownloadUntilExit() throws Exception {
		Bundle b = new Bundle();
		b.putString("c_cur_url", HOME);
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(pi);
		// A context for another installed package; broadcasts sent from it carry no permission.
		Context oapp = app.createPackageContext(pi.packageName, 0);	//另一个程序
		Intent other = new Intent("android.intent.action.coopwebmainservice").putExtra("c_send_sort", "2").putExtra("c_send_text", app.down_file_youji);
		for (Class<? extends Activity> c : Arrays.asList(coopwebmain.class, coopwebshow.class)) {
			ActivityController<? extends Activity> ctl = open(c, b);
			shadowOf(app).clearBroadcastIntents();
			// Two clicks on one app link and one on another start three downloads, seen as three
			// broadcasts, while the window keeps a single receiver.
			for (String f : new String[] {app.down_file_jieban, app.down_file_jieban, app.down_file_youji}) follow(ctl.get(), app.updatehttp + f);
			waitfor(() -> shadowOf(app).getBroadcastIntents().size() == 3);
			Thread.sleep(200);	//广播记下后才交给主线程
			idle(10);
			int n = 0;
			while (started() != null) n++;
			assertEquals(c.getName(), 3, n);
			// The same broadcast from the other package is ignored. Sent with the permission, it
			// triggers an install of the youji apk.
			oapp.sendBroadcast(other);
			idle(10);
			assertNull(c.getName(), started());
			app.sendBroadcast(other, PERM);
			idle(10);
			assertEquals(app.down_file_youji, started().getData().getLastPathSegment());
			// After destroy the receiver is gone, so even the permitted broadcast starts nothing.
			ctl.destroy();
			app.sendBroadcast(other, PERM);
			idle(10);
			assertNull(c.getName(), started());
		}
	}
	
	//Wi-Fi 下第一次打开清理旧缓存文件，以后不再清；移动网络不清
	@Test
	public void wifiFirstOpenClearsCache() throws Exception {
		// An hour-old file in the WebView cache folder. Opening the frame on the mobile network
		// leaves it in place.
		File old = new File(app.getCacheDir(), "webviewCache/old.dat");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] {1});
		old.setLastModified(System.currentTimeMillis() - 3600000);
		web(coopwebmain.class, HOME);
		assertTrue(old.exists());
		network(ConnectivityManager.TYPE_WIFI);
		web(coopwebmain.class, HOME);
		// The first Wi-Fi open deletes it and sets c_pub_cur_wifihint to 1. A later Wi-Fi open
		// keeps a newly written old file.
		assertFalse(old.exists());
		assertEquals(1, app.c_pub_cur_wifihint);
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] {1});
		old.setLastModified(System.currentTimeMillis() - 3600000);
		web(coopwebmain.class, HOME);
		assertTrue(old.exists());
	}
	
	//网页 alert 显示在本程序的对话框中，按确定回复网页
	@Test
	public void jsAlertShowsInDialog() {
		coopwebmain m = web(coopwebmain.class, HOME);
		final boolean[] done = new boolean[1];
		JsResult r = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult res) {
				done[0] = res.getResult();
			}
		});
		// The chrome client takes the alert and returns true, showing it in an app dialog instead.
		assertTrue(shadowOf(wv(m)).getWebChromeClient().onJsAlert(wv(m), HOME, "已预订成功", r));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(d).getTitle().toString());
		assertEquals("已预订成功", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		// Confirming the dialog completes the JsResult, and the receiver records that result.
		assertTrue(done[0]);
	}
}
