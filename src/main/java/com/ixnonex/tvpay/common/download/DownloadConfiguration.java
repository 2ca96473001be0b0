/*
 * Holds the process-wide root under which downloads are saved; getDestinationFolder appends
 * DESTINATION_SUB_PATH to that root.
 */
package com.ixnonex.tvpay.common.download;

import android.content.Context;

import java.io.File;

/**
 * 下载保存的位置：根目录下的 DESTINATION_SUB_PATH
 */
public class DownloadConfiguration {

	public static String DESTINATION_SUB_PATH = "appdownload";

	private static DownloadConfiguration sInstance;
	private String mRootFolder;

	public static synchronized DownloadConfiguration getInstance(Context context) {
		if (sInstance == null) {
			// The first call sets the default root to the app's internal files directory.
			// setDefaultDestinationRootFolder changes it for later downloads only.
			sInstance = new DownloadConfiguration(context.getFilesDir().getAbsolutePath());
		}
		return sInstance;
	}

	private DownloadConfiguration(String rootFolder) {
		mRootFolder = rootFolder;
	}

	public synchronized void setDefaultDestinationRootFolder(String folder) {
		mRootFolder = folder;
	}

	synchronized File getDestinationFolder() {
		return new File(mRootFolder, DESTINATION_SUB_PATH);
	}

	/** error reason */
	public enum LocalFailReason {

		/**
		 * Each msg is user-facing text, and DownloadManagerHelper can store it as a record's
		 * reason.
		 */
		INVALID_URL("下载地址错误"), ALREADY_DOWNLOAD("已经在下载中"), INVALID_PARAMTER("非法参数"), SDCARD_NOT_READ("无法读取内存卡"), SDCARD_NO_SPACE("内存卡空间不足");

		public final String msg;

		private LocalFailReason(String msg) {
			this.msg = msg;
		}
	}
}
