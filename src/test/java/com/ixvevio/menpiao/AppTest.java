/*
 * Base for the Robolectric tests: before every test it starts and resets the stub trip server,
 * then takes the application object as pubapplication. Subclasses open activities with open, read
 * what those activities launched through started and toast, and fake connectivity with network.
 * They move the main looper either by virtual time with idle, or by polling with waitfor until
 * work from background threads has landed.
 */
package com.ixvevio.menpiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TripServer;

//测试公共部分：启动服务器替身(代理指向它)，网络状态、等待与界面文字
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set by startserver before every test, so subclass helpers can read app-wide fields such as
	 * the current user or trip through it.
	 */
	pubapplication app;
	
	@Before
	public void startserver() throws Exception {
		// JUnit runs superclass @Before methods before subclass ones, so subclass setup methods
		// can already use app and the running server.
		TripServer.start();
		TripServer.reset();
		app = (pubapplication) RuntimeEnvironment.getApplication();
	}
	
	//网络：null 断网，否则 TYPE_WIFI 或 TYPE_MOBILE
	void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
	
	void idle(long ms) {
		// Moves the main looper clock forward by ms and runs every delayed message that falls due
		// in that window. For example, an 800 ms idle covers a post delayed by 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	//等后台线程：不断处理主线程消息直到条件成立
	void waitfor(BooleanSupplier cond) throws Exception {
		// Up to 500 rounds with a 20 ms real sleep in each, so about 10 seconds plus message time.
		// Background threads run in real time, while the looper only moves when it is idled.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
	
	<T extends Activity> ActivityController<T> open(Class<T> c, Bundle extras) {
		Intent intent = new Intent(app, c);
		if (extras != null) intent.putExtras(extras);
		return Robolectric.buildActivity(c, intent).setup();
	}
	
	//被启动的下一个界面
	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}
	
	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
	
	//界面上所有可见文字
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree. Empty TextViews add nothing either.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
