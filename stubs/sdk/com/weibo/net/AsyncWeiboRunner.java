// 新浪微博发布的简单替身：分享服务不可用，request 在后台线程回报 onIOException。
package com.weibo.net;

import android.content.Context;
import java.io.IOException;

public class AsyncWeiboRunner {
	public interface RequestListener {
		void onComplete(String response);
		void onIOException(IOException e);
		void onError(WeiboException e);
	}

	private final Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	// 不发送任何请求，只报告服务不可用
	public void request(Context context, final String url, WeiboParameters params, String method, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The real runner sends the request and reports the reply through onComplete or
				// onError; this stub never calls either.
				listener.onIOException(new IOException("weibo service unavailable: " + url));
			}
		}, "weibo-stub").start();
	}
}
