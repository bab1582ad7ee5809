/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex text.
 */
package com.ixvevio.menpiao;

import java.security.MessageDigest;

//MD5校验串
public class MD5 {
	
	//返回小写32位MD5
	public static String lowMD5(String s) {
		try {
			byte[] tmp_bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder tmp_sb = new StringBuilder();
			for (byte b : tmp_bytes) {
				// b & 0xff avoids sign extension, and %02x pads each byte to two digits, so 16
				// bytes give 32 characters.
				tmp_sb.append(String.format("%02x", b & 0xff));
			}
			return tmp_sb.toString();
		} catch (Exception e) {
			// Any failure yields an empty string rather than an exception.
			return "";
		}
	}
}
