// 腾讯微博授权页的简单替身：登录服务不可用，onCreate 立即以 RESULT_CANCELED 结束，不改动 "oauth" extra。
package com.tencent.weibo.webview;

import android.app.Activity;
import android.os.Bundle;

public class OAuthV2AuthorizeWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK page shows the Tencent login and returns an authorized OAuthV2; this stub never
		// authorizes.
		setResult(RESULT_CANCELED);
		finish();
	}
}
