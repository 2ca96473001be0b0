/*
 * Implements AppBroadCastProxy for InstallPacket by turning an install result into a broadcast
 * Intent. The Intent carries the packet's package name, file path and download id.
 */
package com.android.common.download.tool;

import android.content.Context;
import android.content.Intent;

import com.android.common.install.InstallPacket;

public class SilentInstallBroadCast
	implements AppBroadCastProxy<InstallPacket> {
	private Context mContext;

	public SilentInstallBroadCast(Context context) {
		this.mContext = context;
	}

	/**
	 * data must be non-null because its getters are called before any check. result is unboxed, so
	 * it must also be non-null.
	 */
	public void sendLocalBroadCast(Boolean result,
			InstallPacket data) {
		Intent intent = new Intent(
				"duoku.gamesearch.intent.action.PACKAGE_ADDED_AUTO");
		intent.putExtra("package_AUTO",
				data.getPackageName());
		intent.putExtra("file_AUTO",
				data.getFilepath());
		intent.putExtra("id_AUTO",
				data.getDownloadId());
		if (result.booleanValue())
			intent.putExtra("status_AUTO", true);
		else {
			intent.putExtra("status_AUTO", false);
			intent
					.putExtra("error_reason", result);
		}
		// Context.sendBroadcast delivers the Intent to every matching registered receiver,
		// including ones in other apps.
		this.mContext.sendBroadcast(intent);
	}
}
