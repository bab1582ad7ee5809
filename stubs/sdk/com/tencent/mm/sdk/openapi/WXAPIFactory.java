// 微信接口工厂的简单替身：分享服务不可用，返回一个什么也不做的 IWXAPI。
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
		};
	}
}
