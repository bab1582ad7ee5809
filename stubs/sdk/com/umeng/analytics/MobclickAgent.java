// 友盟统计的简单替身：统计服务不可用，onResume/onPause 什么也不做。
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * The Umeng SDK records a session here and ends it in onPause; this stub records and sends
	 * nothing.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
