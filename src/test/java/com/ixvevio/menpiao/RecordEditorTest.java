/*
 * Drives the record editor XCDetailAdd from end to end. Helpers seed a trip row in SQLite and open
 * the editor in one of two ways: from the local trip list's sliding drawer, or directly with
 * extras. They then simulate GPS fixes, fee category picks, gallery picks and child activities.
 * run pauses the editor, builds the child activity from its launch intent, hands the result back
 * and resumes the editor, the same order a device follows. Results are read from toasts, views,
 * shared preferences, the stub server and the ixvevio_XCdetail table, which rows reads back.
 */
package com.ixvevio.menpiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.TripServer;

//行程记录编辑 XCDetailAdd(定位与地图选点、分类与费用、图片、本地/网上保存、微博授权)
public class RecordEditorTest extends AppTest {
	/**
	 * Static because Robolectric creates Gallery itself, and Gallery's query reads this path.
	 */
	static String pic;
	ActivityController<XCDetailAdd> ed;
	
	//图库替身：DATA 列给出文件路径(文件流另行登记：Java 17 下关不掉 ParcelFileDescriptor)
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the Uri, projection and selection and always returns one row, so any image Uri
		 * resolves to pic.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {pic});
			return c;
		}
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
	
	@Before
	public void gallery() throws Exception {
		// Registers Gallery under the authority of the content Uri that picture uses.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		File f = new File(app.getCacheDir(), "trip.png");
		// Copies a real PNG from the project resources, so bitmap decoding and the byte comparison
		// in the web test work on real data. REPLACE_EXISTING keeps repeated runs from failing on
		// an existing file.
		Files.copy(Paths.get("src/main/res/drawable/no_pic.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		pic = f.getPath();
		// The current user that saved records and the helper trips are stored under.
		app.c_pub_cur_user = "zhangsan";
	}
	
	/**
	 * Inserts a bare trip master row for the same user and returns its SQLite row id. Tests use
	 * that id, as a string, for the trip id.
	 */
	long trip(String name) {
		ContentValues cv = new ContentValues();
		cv.put("vno", "zhangsan");
		cv.put("vname", name);
		SQLiteDatabase db = new SQLiteHelper(app).getWritableDatabase();
		long id = db.insert("ixvevio_XCmaster", null, cv);
		db.close();
		return id;
	}
	
	//本地行程列表打开抽屉时启动的编辑界面(模式3，当前行程)；500 毫秒后初始化，约 0.7 秒时收到定位
	XCDetailAdd drawer() {
		app.c_pub_cur_xcid = String.valueOf(trip("北京之旅"));
		app.c_pub_cur_xctitle = "北京之旅";
		return drawer(open(XCMasterLocList.class, null).get());
	}
	
	XCDetailAdd drawer(XCMasterLocList list) {
		SlidingDrawer d = (SlidingDrawer) list.findViewById(R.id.sliding_xcmasterlist);
		// Closed first, so every call, including repeated calls in a loop, opens the drawer from a
		// closed state.
		d.close();
		d.open();
		Intent i = started();
		assertEquals(XCDetailAdd.class.getName(), i.getComponent().getClassName());
		ed = Robolectric.buildActivity(XCDetailAdd.class, i).setup();
		idle(800);
		return ed.get();
	}
	
	//其他调用方式：c_cur_isweb、c_cur_mode 与成对的字符串 extras
	XCDetailAdd editor(int web, int mode, String... kv) {
		Bundle b = new Bundle();
		b.putInt("c_cur_isweb", web);
		b.putInt("c_cur_mode", mode);
		// kv is read as key, value pairs. An odd length throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
		ed = open(XCDetailAdd.class, b);
		idle(500);
		return ed.get();
	}
	
	//运行编辑界面启动的界面：编辑界面暂停，动作之后把结果交回，再恢复(如设备上那样)
	<T extends Activity> T run(XCDetailAdd a, Class<T> c, Consumer<T> action) {
		Intent req = started();
		// Fails as soon as the editor launched some other activity, so a wrong click shows up here
		// and not as a later mismatch.
		assertEquals(c.getName(), req.getComponent().getClassName());
		ed.pause();
		T s = Robolectric.buildActivity(c, req).setup().get();
		action.accept(s);
		// The result goes back while the editor is paused, and the editor resumes afterwards. The
		// 1000 ms idle lets the work started by the result finish.
		shadowOf(a).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		ed.resume();
		idle(1000);
		return s;
	}
	
	/**
	 * Builds each row view from the adapter and clicks the first row whose first visible text
	 * starts with text. A row with no visible text makes get(0) throw. If no row matches, it
	 * throws AssertionError with text as the message.
	 */
	static void pick(ListView l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (texts(v).get(0).startsWith(text)) {
				l.performItemClick(v, i, i);
				return;
			}
		}
		throw new AssertionError(text);
	}
	
	void fee(XCDetailAdd a, String name) {
		a.findViewById(R.id.btn_m_useryjadd_fysort).performClick();
		// Opens the fee category list and picks the named category. The choice comes back to the
		// editor through run.
		run(a, FYSortList.class, s -> pick((ListView) s.findViewById(R.id.list_fysort), name));
	}
	
	void picture(XCDetailAdd a) throws Exception {
		Uri uri = Uri.parse("content://test.gallery/1");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(pic));
		a.findViewById(R.id.img_m_useryjadd_pic).performClick();
		// Item 1 of the dialog shown on tapping the picture must lead to a chooser, which the next
		// assert checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent req = started();
		assertEquals(Intent.ACTION_CHOOSER, req.getAction());
		// The chooser is answered straight away with RESULT_OK and the gallery Uri, and no
		// activity is built for it.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(uri));
	}
	
	/**
	 * Enables the gps provider and pushes a fix stamped with the current time. The 10 ms idle
	 * delivers it to listeners on the main looper.
	 */
	void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location("gps");
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled("gps", true);
		shadowOf(lm).simulateLocation(loc);
		idle(10);
	}
	
	static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}
	
	static void title(Activity a, String t) {
		edit(a, R.id.txt_m_useryjadd_title).setText(t);
	}
	
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
	
	/**
	 * The 100 ms idle after the click lets posted work, such as toasts and finish, run before the
	 * caller asserts.
	 */
	void save(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(100);
	}
	
	//本地记录的这些字段，"|" 分隔，多行以 ";" 分隔，没有记录时为 null
	String rows(String cols) {
		SQLiteDatabase db = new SQLiteHelper(app).getWritableDatabase();
		// Turns the comma list into group_concat(a||'|'||b,';'), so two rows of columns a,b read
		// as 1|x;2|y. With no rows, group_concat yields NULL and the method returns null.
		String out = DatabaseUtils.stringForQuery(db, "SELECT group_concat(" + cols.replace(",", "||'|'||") + ",';') FROM ixvevio_XCdetail", null);
		db.close();
		return out;
	}
	
	static String ago(int s) {
		// Local time s seconds in the past. ago(7300) lies past the 7200-second token lifetime
		// used below, and ago(3600) lies inside it.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - s * 1000L));
	}
	
	@Test
	public void drawerRecordWithPointFeeAndPictureIsSavedUnderCurrentTrip() throws Exception {
		// The fix is set before the editor opens, so it arrives during drawer's 800 ms idle.
		fix(39.9163, 116.3972);
		XCDetailAdd a = drawer();
		assertEquals("116.3972,39.9163", text(a, R.id.txt_m_useryjadd_lat));
		assertEquals("当前位置：北京市东城区景山前街4号", text(a, R.id.txt_m_useryjadd_wzhint));
		title(a, "午饭吃烤鸭");
		a.findViewById(R.id.img_xcadd_ico_meishi).performClick();
		assertEquals(R.drawable.meishi_focus, shadowOf(((ImageView) a.findViewById(R.id.img_xcadd_ico_meishi)).getDrawable()).getCreatedFromResId());
		fee(a, "餐饮");
		assertEquals("餐饮", text(a, R.id.btn_m_useryjadd_fysort));
		assertEquals("1", text(a, R.id.txt_m_useryjadd_fynum));
		edit(a, R.id.txt_m_useryjadd_fyprice).setText("35.5");
		edit(a, R.id.txt_m_useryjadd_fynum).setText("2");
		picture(a);
		ImageView img = (ImageView) a.findViewById(R.id.img_m_useryjadd_pic);
		assertNotEquals(R.drawable.no_pic, shadowOf(img.getDrawable()).getCreatedFromResId());
		//拍照取消(相机在这里启动不了，直接交回结果)：选的图片照常显示
		a.onActivityResult(1021, Activity.RESULT_CANCELED, null);
		assertFalse(((BitmapDrawable) img.getDrawable()).getBitmap().isRecycled());
		//地图选点：以当前坐标为中心，点一下移动标记再确定；回到编辑界面后定位不再盖掉选的点
		a.findViewById(R.id.imt_m_useryjadd_dw).performClick();
		mapshow m = run(a, mapshow.class, s -> {
			MapView v = (MapView) s.findViewById(R.id.bmap_mapshow);
			// Taps 80 px right of and 80 px above the map centre, which is the current fix. Up is
			// north and right is east, so the picked point has a larger latitude and longitude, as
			// the dw_lat and dw_lng checks assert.
			float x = v.getWidth() / 2 + 80, y = v.getHeight() / 2 - 80;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
			s.findViewById(R.id.btn_mapshow_ok).performClick();
		});
		assertEquals(39.9163, m.getIntent().getDoubleExtra("c_lat", 0), 1e-5);
		assertEquals(0, m.getIntent().getIntExtra("c_isdw", 1));
		SharedPreferences p = app.getSharedPreferences("LatLngText", Context.MODE_PRIVATE);
		assertTrue(Double.parseDouble(p.getString("dw_lat", "")) > 39.917);
		assertTrue(Double.parseDouble(p.getString("dw_lng", "")) > 116.398);
		save(a, R.id.btn_xcdetailadd_save);
		assertEquals("发布成功！您可以在”我的旅程“中进行查看！", toast());
		assertTrue(a.isFinishing());
		// In the expected row, the stored point is the map pick read from preferences, not the GPS
		// fix, and the price and count are the last values typed.
		assertEquals(app.c_pub_cur_xcid + "|zhangsan|午饭吃烤鸭|2|1301|35.5|2|" + pic + "|" + p.getString("dw_lat", "") + "|"
				+ p.getString("dw_lng", "") + "|北京市东城区景山前街4号",
				rows("useridxc,vno,vcontext,cRemark1,cFYSort,cFYPrice,iFYNum,vimgpath,vreclat,vreclng,vrecadd"));
	}
	
	//上传过的行程再加记录：记录带上行程的网上ID，下次从列表的提示上传时送上去，提示消失
	@Test
	public void recordAddedToUploadedTripGoesUpOnNextUpload() throws Exception {
		// Creates and uploads a trip with one record through the SyncTest helpers, so the trip
		// already has a server id.
		SyncTest.login("zhangsan");
		SyncTest.trip(SyncTest.addintent(), "北京三日", 1, "");
		SyncTest.sync(this);
		XCMasterLocList l = open(XCMasterLocList.class, null).get();
		XCDetailAdd a = drawer(l);
		title(a, "又去了景山");
		save(a, R.id.btn_xcdetailadd_save);
		l.findViewById(R.id.lay_foot_masterlist_refresh).performClick();
		idle(2000);
		assertTrue(texts(l.findViewById(R.id.FLay_m_user_show)).contains("您有新行程待更新！"));
		// Accepting the hint only records a service start under Robolectric, so the test builds
		// and starts XCBackService from that intent itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		Robolectric.buildService(XCBackService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitfor(() -> "数据已更新完成！".equals(toast()));
		String id = SyncTest.one("SELECT idxc FROM ixvevio_XCdetail WHERE vcontext=? AND ispush=1", "又去了景山");
		assertEquals(SyncTest.master("北京三日").get("id"), TripServer.details().get(Integer.valueOf(id)).get("auidxc"));
		l.findViewById(R.id.lay_foot_masterlist_refresh).performClick();
		idle(100);
		assertFalse(texts(l.findViewById(R.id.FLay_m_user_show)).contains("您有新行程待更新！"));
	}
	
	//行程费用为其记录费用之和，本地列表显示它
	@Test
	public void localListShowsTripCostAsSumOfRecords() {
		XCMasterLocList l = open(XCMasterLocList.class, null).get();
		app.c_pub_cur_xcid = String.valueOf(trip("北京之旅"));
		// 45 + 120 = 165, which the first row shows as 165.0 after the refresh.
		String[][] recs = {{"门票", "45"}, {"餐饮", "120"}};
		for (String[] r : recs) {
			// Each pass reopens the editor from the same list's drawer, so both records go to the
			// trip whose id was set above.
			XCDetailAdd a = drawer(l);
			title(a, r[0]);
			fee(a, r[0]);
			edit(a, R.id.txt_m_useryjadd_fyprice).setText(r[1]);
			save(a, R.id.btn_xcdetailadd_save);
		}
		l.findViewById(R.id.lay_foot_masterlist_refresh).performClick();
		idle(100);
		assertTrue(TripListsTest.rowtext(TripListsTest.list(l), 0).contains("费用：￥165.0"));
	}
	
	//模式2：改内容与金额，从行程列表换到另一个行程
	@Test
	public void editModeChangesRecordAndMovesItToPickedTrip() {
		long bj = trip("北京之旅");
		long sh = trip("上海之旅");
		// Seeds one record in the first trip. rows("autoid") reads its id back, which is passed as
		// c_id so the editor changes that row.
		app.InsertSQLXCDetail(String.valueOf(bj), "zhangsan", "北京", "1", ago(0), "39.9", "116.4", "旧内容", "", "0", "1", "1", "0", "0", "3", "1301", "", "20", "1");
		XCDetailAdd a = editor(0, 2, "c_xc_m_id", String.valueOf(bj), "c_xc_m_title", "北京之旅", "c_id", rows("autoid"),
				"c_user", "zhangsan", "c_title", "旧内容", "c_pic", "", "c_fysort", "1301", "c_fyprice", "20", "c_fynum", "1");
		assertEquals("修改行程记录", text(a, R.id.txt_detailadd_hint));
		assertEquals("餐饮", text(a, R.id.btn_m_useryjadd_fysort));
		assertEquals("20", text(a, R.id.txt_m_useryjadd_fyprice));
		title(a, "新内容");
		edit(a, R.id.txt_m_useryjadd_fyprice).setText("25");
		a.findViewById(R.id.txt_xcdetailadd_qh_top).performClick();
		// The picked trip's id replaces the record's useridxc on save, while the stored latitude
		// stays as it was.
		pick((ListView) a.findViewById(R.id.listV_framelistview), "上海之旅");
		assertEquals("行程：上海之旅", text(a, R.id.txt_xcdetailadd_qh_top));
		save(a, R.id.btn_m_useryjadd_save);
		assertEquals("发布成功！您可以在”我的旅程“中进行查看！", toast());
		assertEquals(sh + "|新内容|25.0|39.9", rows("useridxc,vcontext,cFYPrice,vreclat"));
	}
	
	//网上保存：先上传图片，再把记录连同图片地址发到 savedetail.asp
	@Test
	public void webModeUploadsPictureAndSavesRecordOnServer() throws Exception {
		// Creates the trip on the stub server first and passes the returned id as both c_xc_m_id
		// and c_id.
		String id = pubfunc.sendPostRequest("http://mob.tripsite.example/pub/savemaster.asp", Map.of("vno", "zhangsan", "vname", "网上行程"), "utf-8", 6);
		XCDetailAdd a = editor(1, 1, "c_xc_m_id", id, "c_id", id, "c_user", "zhangsan", "c_title", "网上行程", "c_pic", "",
				"c_fysort", "", "c_fyprice", "0");
		// The editor shows this warning when it opens and the connection is not WiFi.
		assertEquals("当前网络不是在WIFI状态下！", toast());
		title(a, "到达外滩");
		picture(a);
		save(a, R.id.btn_m_useryjadd_save);
		assertTrue(a.isFinishing());
		// In web mode, nothing is written to the local record table.
		assertNull(rows("autoid"));
		Map<String, String> d = TripServer.details().values().iterator().next();
		assertEquals("到达外滩", d.get("vcontext"));
		assertEquals(id, d.get("auidxc"));
		assertTrue(d.get("vimgpath").startsWith("http://img.tripsite.example/upload/zhangsan_"));
		// The image fetched back from its server URL must match the local file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(pic)), pubfunc.readall(new URL(d.get("vimgpath")).openStream()));
	}
	
	//导游费(1201)：联网时打开坐标附近的导游，选中的人作为费用关联；断网时不打开
	@Test
	public void guideFeeOpensUserSearchNearPointAndSavesPick() {
		XCDetailAdd a = drawer();
		fix(39.9163, 116.3972);
		// Offline, picking 司机 launches nothing after the category list returns.
		network(null);
		fee(a, "司机");
		assertNull(started());
		network(android.net.ConnectivityManager.TYPE_MOBILE);
		fee(a, "导游");
		UserSearchList u = run(a, UserSearchList.class, s -> {
			ListView l = (ListView) s.findViewById(R.id.list_usersearch);
			// The list for the fix set above must hold exactly two entries before one is picked.
			assertEquals(2, l.getAdapter().getCount());
			pick(l, "王导游");
		});
		assertEquals(2, u.getIntent().getIntExtra("c_m_sort", 0));
		title(a, "请了导游");
		edit(a, R.id.txt_m_useryjadd_fyprice).setText("300");
		save(a, R.id.btn_xcdetailadd_save);
		assertEquals("1201|wangdaoyou", rows("cFYSort,cFYSortLinkID"));
	}
	
	//保存检查：没有内容、金额没有分类、分类没有金额都不保存；只有图片时内容记为"无"
	@Test
	public void saveChecksRefuseEmptyRecordAndUnpairedFee() throws Exception {
		XCDetailAdd a = drawer();
		save(a, R.id.btn_xcdetailadd_save);
		assertEquals("对不起，您还没有填写行程记录内容！", toast());
		title(a, "买门票");
		edit(a, R.id.txt_m_useryjadd_fyprice).setText("60");
		save(a, R.id.btn_xcdetailadd_save);
		assertEquals("请选择您的费用是花在什么上面(点击费用分类)！", toast());
		fee(a, "门票");
		// With a category chosen but the price cleared, the third check refuses the save. No row
		// exists until all three checks pass.
		edit(a, R.id.txt_m_useryjadd_fyprice).setText("");
		save(a, R.id.btn_xcdetailadd_save);
		assertEquals("请输入您在“门票”上开销的金额！", toast());
		assertNull(rows("autoid"));
		title(a, "");
		edit(a, R.id.txt_m_useryjadd_fyprice).setText("60");
		// Empty content with a picture and a paired fee is accepted.
		picture(a);
		save(a, R.id.btn_xcdetailadd_save);
		assertEquals("无|1501|60.0", rows("vcontext,cFYSort,cFYPrice"));
	}
	
	//金额只留数字和小数点，数量只留数字(看最后输入的字)
	@Test
	public void amountAndCountFiltersDropOtherCharacters() {
		XCDetailAdd a = drawer();
		EditText price = edit(a, R.id.txt_m_useryjadd_fyprice), num = edit(a, R.id.txt_m_useryjadd_fynum);
		// The text is appended one piece at a time, because the filters judge the last character
		// typed. The 'a' is dropped with a toast. The '.' is kept in the price but dropped from
		// the count.
		price.append("12");
		price.append("a");
		assertEquals("只能输入数字！", toast());
		price.append(".");
		price.append("5");
		num.append("3");
		num.append(".");
		num.append("x");
		assertEquals("12.5", price.getText().toString());
		assertEquals("3", num.getText().toString());
	}
	
	//没有授权或授权已过期：开始登录，替身不授权，勾选被清除；之后保存不再要求腾讯登录
	@Test
	public void weiboBoxesClearWhenSignInIsRefused() {
		// 7300 seconds old against a 7200-second lifetime, so the stored token counts as expired
		// and checking a box starts a sign-in.
		String old = ago(7300);
		app.updateweibodata(1, "zhangsan", "tok", "7200", "uid1", "", old);
		XCDetailAdd a = drawer();
		CheckBox sina = (CheckBox) a.findViewById(R.id.chk_xcdetailadd_sina);
		sina.performClick();
		idle(10);
		assertFalse(sina.isChecked());
		assertEquals("新浪微博认证取消！", toast());
		// A refused sign-in leaves the stored token row unchanged.
		assertEquals("tok;7200;uid1;" + old, app.readweibodata(1, "zhangsan"));
		CheckBox qq = (CheckBox) a.findViewById(R.id.chk_xcdetailadd_qq);
		qq.performClick();
		// The authorize page is built and left without setting a result, so the editor gets the
		// default cancelled code.
		run(a, OAuthV2AuthorizeWebView.class, s -> {});
		assertFalse(qq.isChecked());
		assertEquals("腾讯微博认证失败！", toast());
		title(a, "不发微博");
		save(a, R.id.btn_xcdetailadd_save);
		// Nothing is launched on save, so no sign-in is asked for once the boxes are cleared.
		assertNull(started());
		assertEquals("不发微博", rows("vcontext"));
	}
	
	//未过期的授权：读出后沿用并更新日期，保存时发到微博(替身报告腾讯服务不可用)
	@Test
	public void unexpiredTokensAreKeptAndUsedOnSave() {
		// 3600 seconds old, within the 7200-second lifetime, so both tokens are reused without a
		// sign-in.
		String old = ago(3600);
		app.updateweibodata(1, "zhangsan", "tok", "7200", "uid1", "", old);
		app.updateweibodata(2, "zhangsan", "qtok", "7200", "oid", "okey", old);
		XCDetailAdd a = drawer();
		CheckBox sina = (CheckBox) a.findViewById(R.id.chk_xcdetailadd_sina);
		CheckBox qq = (CheckBox) a.findViewById(R.id.chk_xcdetailadd_qq);
		sina.performClick();
		qq.performClick();
		idle(10);
		assertNull(started());
		assertTrue(sina.isChecked() && qq.isChecked());
		String s1 = app.readweibodata(1, "zhangsan"), s2 = app.readweibodata(2, "zhangsan");
		// The fixed prefixes are 14 and 19 characters long, and the date after each must sort
		// later than old, which shows it was refreshed. The second service stores its fields in a
		// different order from the one it was given.
		assertTrue(s1.startsWith("tok;7200;uid1;") && s1.substring(14).compareTo(old) > 0);
		assertTrue(s2.startsWith("qtok;oid;okey;7200;") && s2.substring(19).compareTo(old) > 0);
		title(a, "发微博");
		save(a, R.id.btn_xcdetailadd_save);
		assertTrue(ShadowToast.showedToast("腾讯微博发送失败！"));
		assertEquals("发微博", rows("vcontext"));
	}
}
