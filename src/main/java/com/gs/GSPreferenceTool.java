/*
 * Reads and writes strings in one private SharedPreferences file shared by the whole SDK.
 */
package com.gs;

import android.content.Context;

/**
 * SDK 本地保存 (账号, 密码, 登录方式, 微信信息, 银行卡)
 */
public class GSPreferenceTool {
	private static final String NAME = "ixnonex_sdk";

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String def) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
	}
}
