/*
 * Immutable record of one install: the package name, the APK path and the id of the download it
 * came from, all set in the constructor.
 */
package com.android.common.install;

/**
 * 一次安装：包名、文件和下载 id
 */
public class InstallPacket {
	private String packageName;
	private String filepath;
	private long downloadId;

	public InstallPacket(String packageName, String filepath, long downloadId) {
		this.packageName = packageName;
		this.filepath = filepath;
		this.downloadId = downloadId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getFilepath() {
		return filepath;
	}

	public long getDownloadId() {
		return downloadId;
	}
}
