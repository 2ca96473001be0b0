/*
 * Sends the SDK's info and error logs under the single tag "tvpay".
 */
package com.cq.utils;

import android.util.Log;

public class PrintUtils {
	private static final String TAG = "tvpay";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
