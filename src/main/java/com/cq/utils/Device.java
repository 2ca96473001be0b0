/*
 * Builds a stable device identifier and a readable device name.
 */
package com.cq.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gs.GSPreferenceTool;

import java.util.UUID;

public class Device {

	/**
	 * 设备唯一标识: ANDROID_ID, 没有时生成一个并保存
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without ANDROID_ID, a random 32-character hex UUID is generated once and saved under
		// "device_id", so later calls on this install return the same value.
		if (TextUtils.isEmpty(id)) {
			id = GSPreferenceTool.getString(context, "device_id", "");
			if (id.equals("")) {
				id = UUID.randomUUID().toString().replace("-", "");
				GSPreferenceTool.putString(context, "device_id", id);
			}
		}
		return id;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
