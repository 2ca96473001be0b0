/*
 * Reports an error string to the server in the background, sent as the "log" parameter of
 * "application/errorLog?"; the reply is ignored.
 */
package com.gs;

import android.content.Context;

import com.cq.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

public class GSErrorTool {

	/**
	 * 异常错误上报
	 */
	public static void sendError(final String error, final Context context) {
		// A null context skips the report entirely.
		if (context != null) {
			GSRequestTool.startRequest(new GSRequestInterface() {

				@Override
				public String onRequestStart() {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("log", error);
					return NetWorkUrlTool.initUrl(context,
							"application/errorLog?", maps);
				}

				@Override
				public void onRequestFinish(Object obj) {

				}

				@Override
				public void onRequestFailed(String str) {

				}

				@Override
				public boolean getActivityRunnable() {
					// Nothing is delivered as data here; a network error still reaches the empty
					// failure callback, because GSRequest enables toasts by default.
					return false;
				}
			});
		}
	}

}
