package com.ixvevio.menpiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

//README 的启动：像 Android 一样启动 manifest 的入口界面(splash)，服务器替身在本机，代理指向它；
//运行主线程直到启动页交给下一个界面，打印该界面显示的文字，并把它保存为 target/start.png。
//-Dposition=纬度,经度 设定设备位置。名字不是 *Test，不在默认测试中运行。
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
	
	@Test
	public void start() throws Exception {
		String position = System.getProperty("position", "");
		if (position.contains(",")) {
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			loc.setLatitude(Double.parseDouble(position.split(",")[0]));
			loc.setLongitude(Double.parseDouble(position.split(",")[1]));
			loc.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).simulateLocation(loc);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("started: " + first.getClass().getSimpleName() + " " + texts(first.getWindow().getDecorView()));
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			idle(100);
			next = started();
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		idle(500);
		View root = screen.getWindow().getDecorView();
		System.out.println("resumed: " + screen.getClass().getSimpleName());
		for (String text : texts(root)) System.out.println("  " + text);
		ListView list = (ListView) screen.findViewById(R.id.list_listmain);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			System.out.println("  row " + texts(list.getAdapter().getView(i, null, list)));
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}
}
