// 微信分享接口的简单替身：分享服务不可用，调用方只持有并传递它，没有成员。
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
