// 新浪微博异常的简单替身：服务不可用，受检异常以便调用方 catch。
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
