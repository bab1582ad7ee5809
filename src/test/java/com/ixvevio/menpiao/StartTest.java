/*
 * Covers the splash screen's delayed hand-off to listmain, and listmain itself. Without a GPS fix
 * the splash launches listmain with Beijing's area; with one it takes the city from the
 * coordinates. It passes the area code, name, c_lb and coordinates. listmain fills its list from
 * the stub server and starts XCBackService, whose version check shows a dialog.
 */
package com.ixvevio.menpiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import stubserver.TripServer;

//启动页打开主列表；主列表
public class StartTest extends AppTest {
	
	//没有定位：默认城市北京，主列表显示服务器上附近的门票
	@Test
	public void startOpensBeijingListWithoutPosition() {
		splash s = Robolectric.buildActivity(splash.class).setup().get();
		// Across both idles, about 1050 ms in total, the splash has launched listmain.
		idle(50);
		assertEquals(R.drawable.ixvevio_splash, shadowOf(((ImageView) s.findViewById(R.id.splash_imgv)).getDrawable()).getCreatedFromResId());
		idle(1000);
		Intent intent = started();
		assertEquals(listmain.class.getName(), intent.getComponent().getClassName());
		assertEquals("4001", intent.getStringExtra("c_areano"));
		// Without a fix c_lb is 2, while the position test below gets 1.
		assertEquals(2, intent.getIntExtra("c_lb", 0));
		listmain m = Robolectric.buildActivity(listmain.class, intent).setup().get();
		assertEquals("北京", ((TextView) m.findViewById(R.id.txt_listmain_area)).getText().toString());
		ListView list = (ListView) m.findViewById(R.id.list_listmain);
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("故宫博物院"));
	}
	
	//启动页等待时退出：不再打开主列表
	@Test
	public void leavingSplashOpensNothing() {
		// The splash is destroyed before its delay runs out. Idling past that delay shows that the
		// pending launch no longer happens.
		Robolectric.buildActivity(splash.class).setup().pause().stop().destroy();
		idle(1100);
		assertNull(started());
	}
	
	//有定位：按坐标取城市
	@Test
	public void startUsesCityOfDevicePosition() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.2304);
		loc.setLongitude(121.4737);
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The fix is in place before the splash is set up, so the splash reads it at start.
		shadowOf(lm).simulateLocation(loc);
		Robolectric.buildActivity(splash.class).setup();
		idle(1100);
		Intent intent = started();
		assertEquals("2001", intent.getStringExtra("c_areano"));
		assertEquals("上海", intent.getStringExtra("c_areaname"));
		assertEquals(1, intent.getIntExtra("c_lb", 0));
		assertEquals(31.2304, intent.getDoubleExtra("c_cur_lat", 0), 0.001);
	}
	
	//主列表：点一行打开店铺信息(距离为米)；同时检查新版本并提示
	@Test
	public void mainListOpensShopAndShowsUpdateHint() {
		// Publishes an update file whose hint text the version check shows in a dialog.
		TripServer.putFile("/down/update.txt", "ixvevio-menpiao={1.0.1};ixvevio-menpiao-l_hint={有新版本1.0.1};".getBytes(StandardCharsets.UTF_8));
		Bundle b = new Bundle();
		b.putString("c_areano", "4001");
		b.putString("c_areaname", "北京");
		b.putDouble("c_cur_lat", 39.906032805626275);
		b.putDouble("c_cur_lng", 116.39765739440918);
		b.putInt("c_lb", 2);
		listmain m = open(listmain.class, b).get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(XCBackService.class.getName(), service.getComponent().getClassName());
		// listmain sets the back-service flag to 2 before starting the service, while SyncTest
		// starts upload runs with 1.
		assertEquals(2, app.i_pub_back_upflag);
		Robolectric.buildService(XCBackService.class, service).create().startCommand(0, 1);
		idle(10);
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("有新版本1.0.1"));
		
		ListView list = (ListView) m.findViewById(R.id.list_listmain);
		// The distance is worked out from the coordinates passed in and must come to about 1121 m,
		// within 30.
		shadowOf(list).performItemClick(0);
		Intent shop = started();
		assertEquals(shopinfo.class.getName(), shop.getComponent().getClassName());
		assertEquals("故宫博物院", shop.getStringExtra("c_m_title"));
		assertEquals("5.0", shop.getStringExtra("c_m_star"));
		assertEquals("北京市东城区景山前街4号", shop.getStringExtra("c_m_add"));
		assertEquals(1121, Integer.parseInt(shop.getStringExtra("c_m_dist")), 30);
	}
}
