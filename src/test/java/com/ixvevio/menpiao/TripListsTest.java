/*
 * Robolectric tests for the local trip list, the online list of one user's trips and the public
 * square, all run against the real activities. Rows are rendered straight from each list's
 * adapter. Actions go through a row click and then an icon on that row, and confirmations go
 * through the newest alert dialog. Trips are created with the SyncTest helpers and uploaded to the
 * stub TripServer, whose master and detail counts show what reached the server.
 */
package com.ixvevio.menpiao;

import static com.ixvevio.menpiao.SyncTest.addintent;
import static com.ixvevio.menpiao.SyncTest.login;
import static com.ixvevio.menpiao.SyncTest.master;
import static com.ixvevio.menpiao.SyncTest.one;
import static com.ixvevio.menpiao.SyncTest.sync;
import static com.ixvevio.menpiao.SyncTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TripServer;

//本地行程列表、我的网上行程、行程广场
public class TripListsTest extends AppTest {
	
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.searchList);
	}
	
	//第i行的文字
	static String rowtext(ListView l, int i) {
		// Builds a fresh row view from the adapter instead of reading a visible child, so rows
		// that are off screen can be checked as well.
		return String.join(" ", texts(l.getAdapter().getView(i, null, l)));
	}
	
	//点行再点行上的图标(界面在点行时才给图标加监听)
	void tap(ListView l, int i, int icon) {
		// The same view goes to the item click and is then searched for the icon, so the listener
		// attached by the row click is on the view that gets clicked.
		View v = l.getAdapter().getView(i, null, l);
		l.performItemClick(v, i, i);
		v.findViewById(icon).performClick();
		idle(10);
	}
	
	//最后弹出的对话框点"确定"
	void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}
	
	/**
	 * Clicks the add footer and picks a menu entry by index (below, 0 makes a trip and 1
	 * publishes), then returns the intent that choice started.
	 */
	Intent addmenu(Activity a, int item) {
		a.findViewById(R.id.lay_foot_masterlist_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(10);
		return started();
	}
	
	//没登录先去登录；建三个行程，删一个(连同记录)，发布记录进入记录编辑(模式3)，提示并上传
	@Test
	public void locListMakesDeletesAndUploadsTrips() throws Exception {
		XCMasterLocList l = open(XCMasterLocList.class, null).get();
		assertEquals(UserLogin.class.getName(), started().getComponent().getClassName());
		assertTrue(l.isFinishing());
		login("zhangsan");
		ActivityController<XCMasterLocList> c = open(XCMasterLocList.class, null);
		l = c.get();
		// An empty list still holds one placeholder row, so the count is 1, not 0.
		assertEquals(1, list(l).getCount());
		assertTrue(rowtext(list(l), 0).contains("还没有行程"));
		assertEquals(View.VISIBLE, l.findViewById(R.id.img_list_no_xcdata).getVisibility());
		Intent add = addmenu(l, 0);
		assertEquals(1, add.getIntExtra("c_xc_m_mode", 0));
		String a = trip(add, "北京三日", 2, "");
		trip(addmenu(l, 0), "杭州一日", 1, "");
		String b = trip(addmenu(l, 0), "上海两日", 2, "");
		l.findViewById(R.id.lay_foot_masterlist_refresh).performClick();
		idle(100);
		assertEquals(3, list(l).getCount());
		// Rows are newest first: the last trip made is row 0, and the first one, a, ends up as row
		// 2, which is the row deleted next.
		assertTrue(rowtext(list(l), 0).startsWith("上海两日"));
		assertEquals(View.GONE, l.findViewById(R.id.img_list_no_xcdata).getVisibility());
		assertTrue(texts(l.findViewById(R.id.FLay_m_user_show)).contains("您有新行程待更新！"));
		tap(list(l), 2, R.id.img_m_xcmasterlist_del);
		ok();
		assertEquals(2, list(l).getCount());
		assertNull(one("SELECT * FROM ixvevio_XCmaster where autoid=?", a));
		assertNull(one("SELECT * FROM ixvevio_XCdetail where useridxc=?", a));
		//发布：抽屉打开当前行程的记录编辑
		Intent pub = addmenu(l, 1);
		assertEquals(XCDetailAdd.class.getName(), pub.getComponent().getClassName());
		// Publishing opens the record editor in mode 3 for the trip at the top of the list, b.
		assertEquals(3, pub.getIntExtra("c_cur_mode", 0));
		assertEquals(b, pub.getStringExtra("c_xc_m_id"));
		assertEquals("上海两日", pub.getStringExtra("c_xc_m_title"));
		l.findViewById(R.id.btn_xcmasterlist_tuijian).performClick();
		assertEquals(coopwebmain.class.getName(), started().getComponent().getClassName());
		//打开2秒后问是否上传，确定后同步，完成时提示
		idle(2000);
		assertEquals("您有新记录没有更新到广场中，是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		assertTrue(texts(l.findViewById(R.id.FLay_m_user_show)).contains("正在更新..."));
		// Robolectric only records started services, so the recorded intent is replayed into a
		// service built by hand, which does the upload.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(XCBackService.class, service).create().startCommand(0, 1);
		waitfor(() -> "数据已更新完成！".equals(toast()));
		assertEquals(View.GONE, l.findViewById(R.id.FLay_m_user_show).getVisibility());
		// Two of the three masters remain. The details are b's two plus the one-day trip's one,
		// giving 3.
		assertEquals(2, TripServer.masters().size());
		assertEquals(3, TripServer.details().size());
		//再有新记录时点提示上传：只留一个完成广播的接收，退出时注销
		trip(addmenu(l, 0), "杭州两日", 1, "");
		l.findViewById(R.id.lay_foot_masterlist_refresh).performClick();
		idle(100);
		l.findViewById(R.id.FLay_m_hintup_show).performClick();
		assertTrue(texts(l.findViewById(R.id.FLay_m_user_show)).contains("正在更新..."));
		// Tapping the hint registers a receiver for the service's finish broadcast. Exactly one
		// must exist, and destroying the activity must leave none.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.xcbackservice")).size());
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.xcbackservice")).size());
	}
	
	static Bundle mylist(String user) {
		Bundle b = new Bundle();
		b.putString("c_m_userno", user);
		b.putInt("c_m_sort", 1);
		b.putString("c_m_title", "我的行程");
		return b;
	}
	
	static Bundle square() {
		Bundle b = new Bundle();
		b.putString("c_m_userno", "");
		b.putInt("c_m_sort", 1);
		return b;
	}
	
	//网上的我的行程：刷新，转发为游记，Wi-Fi下删除自己的行程(连同记录)
	@Test
	public void myListRefreshesForwardsAndDeletes() throws Exception {
		login("zhangsan");
		trip(addintent(), "北京三日", 1, "");
		sync(this);
		network(ConnectivityManager.TYPE_WIFI);
		XCMasterMyList m = open(XCMasterMyList.class, mylist("zhangsan")).get();
		assertEquals(1, list(m).getCount());
		trip(addintent(), "上海两日", 1, "");
		sync(this);
		m.findViewById(R.id.img_m_list_refresh).performClick();
		idle(100);
		assertEquals(2, list(m).getCount());
		assertTrue(rowtext(list(m), 0).startsWith("上海两日"));
		tap(list(m), 0, R.id.img_m_xcmasterlist_fx);
		ok();
		assertEquals("对不起，生成游记成功！", toast());
		// Row 1 is the older trip. Deleting it removes it from the server together with its
		// record, leaving only the newer trip's single detail.
		tap(list(m), 1, R.id.img_m_xcmasterlist_del);
		ok();
		assertEquals(1, list(m).getCount());
		assertNull(master("北京三日"));
		assertEquals(1, TripServer.details().size());
	}
	
	//行程广场每页20条，滚到底加载下一页；删除自己的记录；没网时转到本地行程
	@Test
	public void squarePagesDeletesOwnRecordAndFallsBackOffline() throws Exception {
		login("zhangsan");
		trip(addintent(), "北京三日", 25, "");
		sync(this);
		XCMasterSJList s = open(XCMasterSJList.class, square()).get();
		ListView l = list(s);
		// 25 records give a first page of 20 rows plus the load-more footer row.
		assertEquals(21, l.getCount());
		assertEquals("点击加载更多...", rowtext(l, 20));
		AbsListView.OnScrollListener sc = shadowOf(l).getOnScrollListener();
		// First visible 15, 6 visible, 21 total: the last visible row is index 20, the footer, and
		// the scroll then settling to idle fetches page 2.
		sc.onScroll(l, 15, 6, 21);
		sc.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// All 25 now fit, so the footer is gone and the last row is record 1. The trailing space
		// in the check keeps records 10 to 19 from matching.
		assertEquals(25, l.getCount());
		assertTrue(rowtext(l, 24).contains("北京三日记录1 "));
		tap(l, 0, R.id.img_xcsj_del);
		ok();
		assertEquals(24, TripServer.details().size());
		// After a delete the list reloads from page 1. The 24 records left give 20 rows plus the
		// footer again, with record 24 now on top.
		assertEquals(21, l.getCount());
		assertTrue(rowtext(l, 0).contains("北京三日记录24"));
		network(null);
		open(XCMasterSJList.class, square());
		assertEquals("网络错误，只能看看自已的行程了！", toast());
		assertEquals(XCMasterLocList.class.getName(), started().getComponent().getClassName());
	}
	
	//别人的行程与记录不能删、不能转发；网上行程只在Wi-Fi下能删；网上删除失败与没登录时的提示
	@Test
	public void othersTripsAreRefusedAndDeleteNeedsWifi() throws Exception {
		login("lisi");
		trip(addintent(), "杭州一日", 1, "");
		sync(this);
		login("zhangsan");
		trip(addintent(), "北京三日", 1, "");
		sync(this);
		// An empty user lists both users' trips. Off Wi-Fi, a hint is shown on opening and even
		// the user's own trip in row 0 cannot be deleted.
		XCMasterMyList m = open(XCMasterMyList.class, mylist("")).get();
		assertEquals(app.getString(R.string.net_wifimessage), toast());
		tap(list(m), 0, R.id.img_m_xcmasterlist_del);
		ok();
		assertEquals("对不起，网络错误无法删除！", toast());
		network(ConnectivityManager.TYPE_WIFI);
		// Row 1 is the other user's older trip. With Wi-Fi the delete is refused by ownership,
		// forwarding is refused too, and the server keeps both masters.
		tap(list(m), 1, R.id.img_m_xcmasterlist_del);
		ok();
		assertEquals("对不起，您不能删除别人的行程！", toast());
		tap(list(m), 1, R.id.img_m_xcmasterlist_fx);
		assertEquals("对不起，该行程不是您的，不能转发至游记！", toast());
		assertEquals(2, TripServer.masters().size());
		//列表中的行程在网上已被删掉
		app.delwebmasterdata("zhangsan", master("北京三日").get("id"));
		tap(list(m), 0, R.id.img_m_xcmasterlist_del);
		ok();
		assertEquals("对不起，行程数据删除失败！", toast());
		XCMasterSJList s = open(XCMasterSJList.class, square()).get();
		assertTrue(rowtext(list(s), 0).contains("杭州一日"));
		tap(list(s), 0, R.id.img_xcsj_del);
		ok();
		assertEquals("对不起，您不能删除别人的行程！", toast());
		// Clearing the current user turns the ownership refusal into a not-logged-in dialog, and
		// neither attempt removes the record.
		app.c_pub_cur_user = "";
		tap(list(s), 0, R.id.img_xcsj_del);
		ok();
		assertEquals("对不起，您还没有登陆！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, TripServer.details().size());
	}
	
	//广场：正好20条时没有"加载更多"，多一条时有，点它加载第2页后就没有了
	@Test
	public void squareFooterOnlyWhileMorePagesExist() throws Exception {
		login("zhangsan");
		trip(addintent(), "北京三日", 20, "");
		sync(this);
		XCMasterSJList s = open(XCMasterSJList.class, square()).get();
		// Exactly 20 records fill one page with no footer row, so the count is 20, not 21.
		assertEquals(20, list(s).getCount());
		trip(addintent(), "上海两日", 1, "");
		sync(this);
		s.findViewById(R.id.img_m_list_refresh).performClick();
		idle(100);
		assertEquals(21, list(s).getCount());
		assertEquals("点击加载更多...", rowtext(list(s), 20));
		// Tapping the footer loads page 2. The single remaining record replaces the footer,
		// keeping 21 rows, and it is the oldest one, record 1.
		tap(list(s), 20, R.id.txt_list_item_footer);
		assertEquals(21, list(s).getCount());
		assertTrue(rowtext(list(s), 20).contains("北京三日记录1 "));
	}
}
