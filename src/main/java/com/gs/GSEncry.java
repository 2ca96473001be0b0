/*
 * Reorders strings of five or more characters; encrypt moves characters 1–3 to the end, so
 * "abcdef" becomes "aefbcd", and decrypt moves the last three back.
 */
package com.gs;

public class GSEncry {

	/**
	 * 字符串加密
	 */
	public static String encrypt(String ps) {
		int len = ps.length();
		if (len >= 5) {
			ps = ps.substring(0, 1)
					+ ps.substring(4, len)
					+ ps.substring(1, 4);
		}
		return ps;
	}

	/**
	 * 字符串解密
	 */
	public static String decrypt(String ps) {
		int len = ps.length();
		if (len >= 5) {
			ps = ps.substring(0, 1)
					+ ps.substring(len - 3, len)
					+ ps.substring(1, len - 3);
		}
		return ps;
	}

}
