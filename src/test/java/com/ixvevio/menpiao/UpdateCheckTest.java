/*
 * Tests for the update check that XCBackService runs when i_pub_back_upflag is 2. Each test
 * replaces the stub server's update file and runs the service command. It then reads the result
 * from the service broadcast, from app fields, and from the splash screen on its next start.
 */
package com.ixvevio.menpiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.TripServer;

//检查更新(XCBackService 模式2)
public class UpdateCheckTest extends AppTest {
	static final String PIC = "http://m.tripsite.example/down/ixvevio_login_new.png";
	
	//运行一次检查，返回广播的 c_send_sort;c_send_text
	String check(String update) {
		// Each call serves a new update file and registers a fresh receiver. Only the first
		// broadcast that receiver collects is returned, as sort and text joined by a semicolon.
		TripServer.putFile("/down/update.txt", update.getBytes(StandardCharsets.UTF_8));
		final List<String> sent = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				sent.add(i.getStringExtra("c_send_sort") + ";" + i.getStringExtra("c_send_text"));
			}
		}, new IntentFilter("android.intent.action.xcbackservice"));
		app.i_pub_back_upflag = 2;
		Robolectric.buildService(XCBackService.class).create().startCommand(0, 1);
		idle(10);
		return sent.get(0);
	}
	
	//新图片与背景色：下次启动显示
	@Test
	public void newSplashPictureShowsOnNextStart() {
		// The server value lists two versions, so no update is offered and the text is empty.
		assertEquals("0;", check("ixvevio-menpiao={1.0.0 1.0.1};\nixvevio-menpiao-l_date={2026-12-24};\n"
				+ "ixvevio-menpiao-l_color={#336699};\nixvevio-menpiao-l_pic_lit={" + PIC + "};\n"
				+ "ixvevio-menpiao-l_dzdp={0};\nixvevio-menpiao-l_istj={0};\n"));
		assertEquals("0", app.mDianPing_App_ReadFlag);
		assertEquals("0", app.c_pub_Tuijian_ReadFlag);
		
		splash s = Robolectric.buildActivity(splash.class).setup().get();
		idle(50);
		assertEquals(Color.parseColor("#336699"), ((ColorDrawable) s.findViewById(R.id.flay_splashmain).getBackground()).getColor());
		// The downloaded splash picture is 300 pixels high, and the background colour comes from
		// the file.
		assertEquals(300, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.splash_imgv)).getDrawable()).getBitmap().getHeight());
		assertEquals(View.VISIBLE, s.findViewById(R.id.splash_more).getVisibility());
		idle(1100);
		// After 1100 ms nothing has started, because the custom picture stays longer. The more
		// button moves on at once.
		assertNull(started());	//自定义图片显示8秒
		s.findViewById(R.id.splash_more).performClick();
		assertEquals(listmain.class.getName(), started().getComponent().getClassName());
	}
	
	//空值的键不覆盖原值；没有背景色时只返回图片路径
	@Test
	public void emptyKeysKeepEarlierValues() {
		check("ixvevio-menpiao={1.0.0};ixvevio-menpiao-l_color={#336699};ixvevio-menpiao-l_pic_lit={" + PIC + "};");
		// With empty arguments the call returns what is stored: colour and picture path joined by
		// a semicolon.
		String path = app.UpdateSQLVersion("", "", "", "", "", "");
		assertTrue(path.startsWith("#336699;" + app.PIC_TEMP_PATH));
		check("ixvevio-menpiao={1.0.0};ixvevio-menpiao-l_color={};ixvevio-menpiao-l_pic_lit={};");
		// Empty values in braces leave the stored colour and picture untouched.
		assertEquals(path, app.UpdateSQLVersion("", "", "", "", "", ""));
		check("ixvevio-menpiao={1.0.0};ixvevio-menpiao-l_color={};ixvevio-menpiao-l_pic_lit={" + PIC + "};");
		// Clearing the colour while still giving a picture leaves just the path, the part after
		// the semicolon.
		assertEquals(path.substring(path.indexOf(";") + 1), app.UpdateSQLVersion("", "", "", "", "", ""));
		
		splash s = Robolectric.buildActivity(splash.class).setup().get();
		idle(50);
		assertEquals(Color.WHITE, ((ColorDrawable) s.findViewById(R.id.flay_splashmain).getBackground()).getColor());
		assertEquals(View.VISIBLE, s.findViewById(R.id.splash_more).getVisibility());
	}
	
	//服务还在时再检查一次：两个开关按新文件读
	@Test
	public void secondCheckOfSameServiceReadsFlags() {
		app.i_pub_back_upflag = 2;
		// One service instance runs two commands, and the flags follow each new file rather than
		// the first one read.
		ServiceController<XCBackService> c = Robolectric.buildService(XCBackService.class).create();
		for (String v : new String[] {"0", "1"}) {
			TripServer.putFile("/down/update.txt", ("ixvevio-menpiao-l_dzdp={" + v + "};ixvevio-menpiao-l_istj={" + v + "};").getBytes(StandardCharsets.UTF_8));
			c.startCommand(0, 1);
			assertEquals(v, app.mDianPing_App_ReadFlag);
			assertEquals(v, app.c_pub_Tuijian_ReadFlag);
		}
	}
	
	//版本比较：网上版本不含本地版本时提示(空提示用默认文字)；网络错误与缺版权键为0
	@Test
	public void versionCompare() {
		// A server version that does not contain the installed one gives sort 1. An empty hint
		// falls back to the default text and a given hint is passed through. A missing version key
		// or no network gives sort 0.
		assertEquals("1;发现新版本，马上更新!", check("ixvevio-menpiao={1.0.2};ixvevio-menpiao-l_hint={};"));
		assertEquals("1;快更新", check("ixvevio-menpiao={1.0.2};ixvevio-menpiao-l_hint={快更新};"));
		assertEquals("0;", check("ixvevio-menpiao-l_hint={快更新};"));
		network(null);
		assertEquals("0;", check("ixvevio-menpiao={1.0.2};"));
	}
}
