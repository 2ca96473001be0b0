/*
 * Stand-in for the Umeng analytics SDK: analytics are not part of this project, every call does nothing.
 */
package com.umeng.analytics.mobclick.game;

import android.content.Context;

public class MobClickCppHelper {

	public static void init(Context context, String appKey, String channel) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
