/*
 * Exercises XCBackService's upload run against the stub server. login and trip set up a user and
 * local trips with records through the real screens and pubapplication. sync sets the upload flag,
 * starts the service and polls broadcasts until code 3 arrives. one and master then read back
 * local and server state. The static helpers take the application from RuntimeEnvironment, so
 * other test classes such as RecordEditorTest can call them without an instance.
 */
package com.ixvevio.menpiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.TripServer;

//后台同步 XCBackService 模式1(上传行程、记录与图片)；本类的静态方法也供 TripListsTest 用
public class SyncTest extends AppTest {
	
	static pubapplication app() {
		return (pubapplication) RuntimeEnvironment.getApplication();
	}
	
	//在登录界面登录替身数据中的用户
	static void login(String user) {
		UserLogin u = Robolectric.buildActivity(UserLogin.class).setup().get();
		((EditText) u.findViewById(R.id.txt_userlogin_user)).setText(user);
		((EditText) u.findViewById(R.id.txt_userlogin_pwd)).setText("123456");
		u.findViewById(R.id.btn_userlogin_ok).performClick();
	}
	
	//本地行程列表"创建"给 XCMasterAdd 的参数
	static Intent addintent() {
		return new Intent(app(), XCMasterAdd.class).putExtra("c_xc_m_isoff", "1").putExtra("c_xc_m_isopen", "1").putExtra("c_xc_m_iszwtj", "0")
			.putExtra("c_xc_m_mode", 1);
	}
	
	//在 XCMasterAdd 中新建行程并加 n 条记录(pic 非空时第一条带图片)，返回本地行程id
	static String trip(Intent add, String title, int n, String pic) {
		XCMasterAdd a = Robolectric.buildActivity(XCMasterAdd.class, add).setup().get();
		((EditText) a.findViewById(R.id.txt_xcmasteradd_title)).setText(title);
		a.findViewById(R.id.btn_xcmasteradd_save).performClick();
		// Saving sets c_pub_cur_xcid to the new local trip, and the records below are inserted
		// under that trip.
		String id = app().c_pub_cur_xcid;
		for (int i = 1; i <= n; i++) {
			// The day is i%9+1, so records 1, 8, 9 and 10 get days 02, 09, 01 and 02. Only record
			// 1 carries pic.
			app().InsertSQLXCDetail(id, app().c_pub_cur_user, "地址" + i, "1", "2024-05-0" + (i % 9 + 1) + " 10:00:00",
				"39.9", "116.4", title + "记录" + i, i == 1 ? pic : "", "0", "1", "0", "0", "0", "0", "", "", "12.5", "2");
		}
		return id;
	}
	
	//和本地列表一样启动同步，等到"没有要同步的数据"(3)
	static void sync(AppTest t) throws Exception {
		// Earlier broadcasts are cleared first, so done cannot see a 3 left over from a previous
		// sync.
		shadowOf(app()).clearBroadcastIntents();
		app().i_pub_back_upflag = 1;
		Robolectric.buildService(XCBackService.class).create().startCommand(0, 1);
		// Goes through the caller's instance because waitfor is not static.
		t.waitfor(SyncTest::done);
	}
	
	//同步广播了"3"
	static boolean done() {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) if ("3".equals(i.getStringExtra("c_send_sort"))) return true;
		return false;
	}
	
	//查询结果第一行第一列，没有时为null
	static String one(String sql, String... args) {
		SQLiteDatabase db = new SQLiteHelper(app()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return r;
	}
	
	static Map<String, String> master(String title) {
		// Linear search by vname. The first match wins, and the method returns null when nothing
		// matches.
		for (Map<String, String> m : TripServer.masters().values()) if (title.equals(m.get("vname"))) return m;
		return null;
	}
	
	//两个行程(12条与1条记录，一张图片)先上传行程，再每次10条上传记录，标记已推送
	@Test
	public void syncPushesTripsThenTheirRecords() throws Exception {
		login("zhangsan");
		// A three-byte file under PIC_TEMP_PATH is enough, because the upload is checked through
		// the server URL it produces.
		File pic = new File(app.PIC_TEMP_PATH, "a.jpg");
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		String a = trip(addintent(), "北京三日", 12, pic.getPath());
		String b = trip(addintent(), "上海两日", 1, "");
		// A trip with no records is not uploaded, so only two masters reach the server.
		trip(addintent(), "空行程", 0, "");
		sync(this);
		assertEquals(2, TripServer.masters().size());
		String ida = master("北京三日").get("id");
		assertEquals("zhangsan", master("北京三日").get("vno"));
		assertEquals(master("上海两日").get("id"), one("SELECT idxc FROM ixvevio_XCmaster where autoid=? and ispush=1", b));
		assertEquals(ida, one("SELECT idxc FROM ixvevio_XCmaster where autoid=? and ispush=1", a));
		// 12 + 1 = 13 records, 12 of them under the first trip's server id.
		assertEquals(13, TripServer.details().size());
		int ina = 0;
		for (Map<String, String> d : TripServer.details().values()) {
			if (d.get("auidxc").equals(ida)) ina++;
			if (d.get("vcontext").equals("北京三日记录1")) assertTrue(d.get("vimgpath").startsWith("http://img.tripsite.example/upload/zhangsan_"));
		}
		assertEquals(12, ina);
		assertEquals("0", one("SELECT count(*) FROM ixvevio_XCdetail where ispush=0 or idxc=0"));
		assertFalse(app.c_pub_cur_upflag);
	}
	
	//服务器连不上：行程与记录都留待下次，记录要等行程的网上ID；网上拒收的记录保持未推送
	@Test
	public void unsentTripsKeepRecordsWaitingAndRefusedRecordsStayUnpushed() throws Exception {
		login("zhangsan");
		String a = trip(addintent(), "北京三日", 2, "");
		String b = trip(addintent(), "上海两日", 1, "");
		// Port 1 makes proxied HTTP fail, so nothing gets through. The TripServer.start call
		// afterwards points the proxy back at the stub.
		System.setProperty("http.proxyPort", "1");
		sync(this);
		TripServer.start();
		assertEquals("0", one("SELECT count(*) FROM ixvevio_XCmaster where ispush<>0"));
		assertEquals("0", one("SELECT count(*) FROM ixvevio_XCdetail where auidxc<>0 or ispush<>0"));
		assertTrue(TripServer.masters().isEmpty());
		//行程上传后、记录上传前，网上的北京三日被删：它的记录被拒收，上海两日的照常推送
		shadowOf(app).clearBroadcastIntents();
		app.i_pub_back_upflag = 1;
		//直接调用(控制器会处理主线程消息)，删掉之前不会上传记录
		Robolectric.buildService(XCBackService.class).create().get().onStartCommand(null, 0, 1);
		assertTrue(app.delwebmasterdata("zhangsan", master("北京三日").get("id")));
		waitfor(() -> one("SELECT ispush FROM ixvevio_XCdetail where useridxc=?", b).equals("1"));
		// Both records of the deleted trip stay at ispush 0 and idxc 0. The one record of the
		// other trip went up, so the server holds a single record.
		assertEquals("2", one("SELECT count(*) FROM ixvevio_XCdetail where useridxc=? and ispush=0 and idxc=0", a));
		assertEquals(1, TripServer.details().size());
		//拒收的记录留到下次，本次同步照常结束
		waitfor(SyncTest::done);
	}
	
	//读记录出错(图片路径为空)：关游标，广播4结束同步，不再反复重来
	@Test
	public void recordReadErrorEndsSyncWithCode4() throws Exception {
		login("zhangsan");
		trip(addintent(), "北京三日", 1, "");
		SQLiteDatabase db = new SQLiteHelper(app).getWritableDatabase();
		db.execSQL("UPDATE ixvevio_XCdetail SET vimgpath=NULL");
		db.close();
		app.i_pub_back_upflag = 1;
		Robolectric.buildService(XCBackService.class).create().startCommand(0, 1);
		waitfor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "4".equals(i.getStringExtra("c_send_sort"))));
		// Code 3 is never broadcast, and no record is marked pushed.
		assertFalse(done());
		assertEquals("0", one("SELECT count(*) FROM ixvevio_XCdetail where ispush<>0"));
	}
}
