// 新浪微博令牌的简单替身：登录服务不可用，这里只保存设置的值。
package com.weibo.net;

public class AccessToken {
	private final String mToken;
	private final String mSecret;
	private String mExpiresIn = "";

	public AccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public void setExpiresIn(String expiresIn) { mExpiresIn = expiresIn; }
}
