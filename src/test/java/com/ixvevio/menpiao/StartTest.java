package com.ixvevio.menpiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

//任务1：启动页 -> 主列表
public class StartTest extends AppTest {
	
	//没有定位：默认城市北京，主列表显示服务器上附近的门票
	@Test
	public void startOpensBeijingListWithoutPosition() {
		splash s = Robolectric.buildActivity(splash.class).setup().get();
		idle(50);
		assertEquals(R.drawable.ixvevio_splash, shadowOf(((ImageView) s.findViewById(R.id.splash_imgv)).getDrawable()).getCreatedFromResId());
		idle(1000);
		Intent intent = started();
		assertEquals(listmain.class.getName(), intent.getComponent().getClassName());
		assertEquals("4001", intent.getStringExtra("c_areano"));
		assertEquals(2, intent.getIntExtra("c_lb", 0));
		listmain m = Robolectric.buildActivity(listmain.class, intent).setup().get();
		assertEquals("北京", ((TextView) m.findViewById(R.id.txt_listmain_area)).getText().toString());
		ListView list = (ListView) m.findViewById(R.id.list_listmain);
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("故宫博物院"));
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
		shadowOf(lm).simulateLocation(loc);
		Robolectric.buildActivity(splash.class).setup();
		idle(1100);
		Intent intent = started();
		assertEquals("2001", intent.getStringExtra("c_areano"));
		assertEquals("上海", intent.getStringExtra("c_areaname"));
		assertEquals(1, intent.getIntExtra("c_lb", 0));
		assertEquals(31.2304, intent.getDoubleExtra("c_cur_lat", 0), 0.001);
	}
}
