package com.ixvevio.menpiao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

//网络公共方法
public class pubfunc {
	
	/**
	 * POST表单到url，返回服务器应答文本（去掉首尾空白）。i_timeout为超时秒数。
	 */
	public static String sendPostRequest(String url, Map<String, String> params, String encoding, int i_timeout) throws Exception {
		StringBuilder tmp_body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (tmp_body.length() > 0) tmp_body.append('&');
			tmp_body.append(entry.getKey()).append('=');
			tmp_body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encoding));
		}
		byte[] tmp_data = tmp_body.toString().getBytes(encoding);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(i_timeout * 1000);
			conn.setReadTimeout(i_timeout * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream out = conn.getOutputStream();
			out.write(tmp_data);
			out.close();
			return readbody(conn, encoding).trim();
		} finally {
			conn.disconnect();
		}
	}
	
	/**
	 * GET读取url内容，i_times为最多尝试次数。
	 */
	public static String getContent(String url, String encoding, int i_times) throws Exception {
		Exception tmp_err = null;
		for (int i = 0; i < Math.max(1, i_times); i++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				return readbody(conn, encoding);
			} catch (Exception e) {
				tmp_err = e;
			} finally {
				conn.disconnect();
			}
		}
		throw tmp_err;
	}
	
	//读取应答，非200抛出异常
	static String readbody(HttpURLConnection conn, String encoding) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode() + " " + conn.getURL());
		}
		return new String(readall(conn.getInputStream()), encoding);
	}
	
	static byte[] readall(InputStream in) throws Exception {
		ByteArrayOutputStream tmp_out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			tmp_out.write(buffer, 0, len);
		}
		in.close();
		return tmp_out.toByteArray();
	}
}
