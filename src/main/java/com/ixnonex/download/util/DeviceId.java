/*
 * Device identity for downloads: the raw ANDROID_ID, which may be null, and the model name without
 * the manufacturer.
 */
package com.ixnonex.download.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceId {

	/**
	 * 设备唯一标识符：ANDROID_ID
	 */
	public static String getUniqueKey(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 设备名字
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}
}
