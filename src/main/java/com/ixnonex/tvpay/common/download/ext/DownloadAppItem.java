/*
 * Describes one app download in two roles. The first constructor builds a new request from caller
 * data. The second rebuilds an item from a stored record, after which DownloadManagerHelper's
 * parser fills in more fields. Any field a constructor does not set stays null or zero until a
 * setter fills it.
 */
package com.ixnonex.tvpay.common.download.ext;

import com.ixnonex.tvpay.common.download.DownloadOutputItem;
import com.ixnonex.tvpay.common.download.DownloadStatus;

/**
 * 要下载或下载记录里的应用
 */
public class DownloadAppItem {
	private String url;
	private String gameId;
	private String desc;
	private String extra;
	private String version;
	private int versionInt;
	private long totalBytes;
	private long currentBytes;
	private String md5;
	private String saveName;
	private String packageName;
	private String title;
	private String dest;
	/**
	 * Stays -1 for new requests; only items rebuilt from records carry a real id.
	 */
	private long downloadId = -1;
	/**
	 * A new request reads as pending until it is rebuilt from a record.
	 */
	private DownloadStatus status = DownloadStatus.STATUS_PENDING;
	private String reason;

	public DownloadAppItem(String url, String gameId, String desc, String extra, String version, int versionInt, long size, String md5) {
		this.url = url;
		this.gameId = gameId;
		this.desc = desc;
		this.extra = extra;
		this.version = version;
		this.versionInt = versionInt;
		// size becomes the expected total. The record keeps it until a successful download
		// replaces it with the real file length.
		this.totalBytes = size;
		this.md5 = md5;
	}

	/**
	 * 记录的附加数据（包名、版本、gameId）由 DBDataParser 解析填入
	 */
	public DownloadAppItem(DownloadOutputItem o) {
		// md5, desc and saveName are not set by this constructor.
		url = o.url;
		dest = o.dest;
		title = o.title;
		downloadId = o.id;
		status = o.status;
		reason = o.reason;
		currentBytes = o.currentBytes;
		totalBytes = o.totalBytes;
	}

	public String getUrl() {
		return url;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getDesc() {
		return desc;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionInt() {
		return versionInt;
	}

	public void setVersionInt(int versionInt) {
		this.versionInt = versionInt;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getDest() {
		return dest;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}
}
