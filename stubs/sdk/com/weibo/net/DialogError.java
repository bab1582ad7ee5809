// 新浪微博授权对话框错误的简单替身：登录服务不可用，仅保存消息。
package com.weibo.net;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
