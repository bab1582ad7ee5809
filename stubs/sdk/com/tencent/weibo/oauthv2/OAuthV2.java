// 腾讯微博 OAuth2 的简单替身：登录服务不可用，只保存设置的值；status 初始为 1（未授权）。
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String redirectUri;
	private String clientId = "";
	private String clientSecret = "";
	private String accessToken = "";
	private String openid = "";
	private String openkey = "";
	private String expiresIn = "";
	private int status = 1;	// 0=已授权, 1=未授权

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String v) { clientId = v; }
	public void setClientSecret(String v) { clientSecret = v; }
	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String v) { accessToken = v; }
	public String getOpenid() { return openid; }
	public void setOpenid(String v) { openid = v; }
	public String getOpenkey() { return openkey; }
	public void setOpenkey(String v) { openkey = v; }
	public String getExpiresIn() { return expiresIn; }
	public void setExpiresIn(String v) { expiresIn = v; }
	public int getStatus() { return status; }
}
