/*
 * One persisted download record. desc is package-private, so only code in this package can set it.
 */
package com.ixnonex.tvpay.common.download;

/**
 * 一条下载记录，desc 是 DBDataParser 组成的附加数据
 */
public class DownloadOutputItem {
	public long id;
	public String url;
	/** file:// 地址 */
	public String dest;
	public String title;
	public DownloadStatus status;
	public String reason;
	public long currentBytes;
	public long totalBytes;
	String desc;

	public String getDesc() {
		return desc;
	}
}
