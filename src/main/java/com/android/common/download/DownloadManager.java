/*
 * Broadcast intent action names for download start, pause, user-initiated pause, cancel and
 * completion. Each one appends a fixed suffix to Config.prefix, so all of them share one
 * namespace.
 */
package com.android.common.download;

import com.android.common.download.config.Config;

/**
 * 下载服务的广播
 */
public class DownloadManager {
	public static final String ACTION_DOWNLOAD_START = Config.prefix + ".intent.action.DOWNLOAD_START";
	public static final String ACTION_DOWNLOAD_PAUSE = Config.prefix + ".intent.action.DOWNLOAD_PAUSE";
	public static final String ACTION_DOWNLOAD_PAUSE_BY_USER = Config.prefix + ".intent.action.DOWNLOAD_PAUSE_BY_USER";
	public static final String ACTION_DOWNLOAD_CANCLE = Config.prefix + ".intent.action.DOWNLOAD_CANCLE";
	public static final String ACTION_DOWNLOAD_COMPLETE = Config.prefix + ".intent.action.DOWNLOAD_COMPLETE";
}
