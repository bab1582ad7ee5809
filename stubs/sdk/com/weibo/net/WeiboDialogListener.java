// 新浪微博授权回调的简单替身：登录服务不可用，Weibo.authorize 只会调用 onCancel()。
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);
	void onError(DialogError e);
	void onCancel();
	void onWeiboException(WeiboException e);
}
