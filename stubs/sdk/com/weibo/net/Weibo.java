// 新浪微博登录的简单替身：真实登录服务在此不可用，authorize 从不授权，只在主线程回报 onCancel()。
package com.weibo.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	public static final String SERVER = "https://api.weibo.example/2/";

	private static Weibo sInstance;
	private static String sAppKey = "";
	private String mAppSecret = "";
	private String mRedirectUrl = "";
	private AccessToken mAccessToken;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) sInstance = new Weibo();
		return sInstance;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public void setupConsumerConfig(String key, String secret) {
		sAppKey = key;
		mAppSecret = secret;
	}

	public void setRedirectUrl(String url) {
		mRedirectUrl = url;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	// 不授权：onCancel 投递到主 looper，调用方返回之后才到达
	public void authorize(Activity activity, final WeiboDialogListener listener) {
		// The activity argument is ignored here, whereas the SDK's authorize uses it to open its
		// login dialog.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
