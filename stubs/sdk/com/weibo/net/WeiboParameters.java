// 新浪微博请求参数的简单替身：分享服务不可用，这里只是按顺序保存键值。
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private final List<String> mKeys = new ArrayList<String>();
	private final List<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}
}
