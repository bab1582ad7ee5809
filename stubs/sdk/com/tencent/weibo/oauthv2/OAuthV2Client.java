// 腾讯微博 HTTP 客户端的简单替身：服务不可用，没有真实连接，shutdownConnection 什么也不做。
package com.tencent.weibo.oauthv2;

public class OAuthV2Client {
	public static class QHttpClient {
		public void shutdownConnection() {
		}
	}

	private static final QHttpClient sClient = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return sClient;
	}
}
