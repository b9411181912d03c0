/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits, or "" on any
 * error, null input included.
 */
package app.privorix.cybergo.util;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5Util {

	/**
	 * 返回32位小写的MD5值
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xff);
				// Pads single digits: byte 0x0f gives f, which is written as 0f.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
