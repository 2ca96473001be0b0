/*
 * Installs APK files in two ways. One runs pm install through the root shell in ShellUtils and
 * turns its text output into a result code; the other hands the file to the system installer
 * screen.
 */
package com.android.common.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageUtils {

	/** PackageManager.INSTALL_FAILED_INTERNAL_ERROR */
	private static final int INSTALL_FAILED_INTERNAL_ERROR = -110;

	/**
	 * 用 root shell 的 pm install 静默安装
	 * 
	 * @return 1 成功，否则 PackageManager 的 INSTALL_FAILED_* 错误码
	 */
	public static int adbInstall(String path) {
		StringBuilder out = new StringBuilder();
		ShellUtils.execCommand("pm install -r \"" + path + "\"", out);
		if (out.indexOf("Success") >= 0)
			return 1;
		// Failure output names the error, e.g. "Failure [INSTALL_FAILED_ALREADY_EXISTS]". The
		// first such token is read as a same-named static int field of PackageManager, and if that
		// lookup or read fails, the internal-error code is returned.
		Matcher m = Pattern.compile("INSTALL_[A-Z_]+").matcher(out);
		if (m.find()) {
			try {
				return PackageManager.class.getField(m.group()).getInt(null);
			} catch (Exception e) {
			}
		}
		return INSTALL_FAILED_INTERNAL_ERROR;
	}

	/**
	 * 打开系统的安装界面
	 */
	public static void installNormal(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
