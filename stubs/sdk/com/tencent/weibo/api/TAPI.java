// 腾讯微博发布的简单替身：分享服务不可用，add/addPic 抛出异常说明服务不可用。
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {
	private final String mVersion;

	public TAPI(String version) {
		mVersion = version;
	}

	/**
	 * The real SDK posts the text and returns the server response; this stub always throws.
	 */
	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		throw new Exception("tencent weibo service unavailable");
	}

	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath) throws Exception {
		throw new Exception("tencent weibo service unavailable");
	}

	// 没有连接可关
	public void shutdownConnection() {
	}
}
