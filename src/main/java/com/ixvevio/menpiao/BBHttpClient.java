/*
 * Builds a GET URL from a base address and an optional query string, reads the reply body as UTF-8
 * through pubfunc.readbody, and always disconnects afterwards.
 */
package com.ixvevio.menpiao;

import java.net.HttpURLConnection;
import java.net.URL;

//GET方式读取网络数据
public class BBHttpClient {
	
	//c_query为"a=1&b=2"形式的参数串
	public String HttpClient_httpGet(String c_url, String c_query) throws Exception {
		String tmp_url = c_url;
		if (c_query != null && c_query.length() != 0) {
			// Uses & when the URL already has a ?, so "a.asp?x=1" plus "b=2" gives
			// "a.asp?x=1&b=2".
			tmp_url = c_url + (c_url.indexOf("?") >= 0 ? "&" : "?") + c_query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(tmp_url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return pubfunc.readbody(conn, "utf-8");
		} finally {
			conn.disconnect();
		}
	}
}
