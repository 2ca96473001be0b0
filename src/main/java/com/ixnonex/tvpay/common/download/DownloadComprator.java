/*
 * Decides whether two downloads match, either by extra-data strings or against a stored record.
 */
package com.ixnonex.tvpay.common.download;

/**
 * 判断两个下载是否同一个
 */
public interface DownloadComprator {

	boolean areTheSame(String extraData1, String extraData2);

	boolean areTheSame(String extraData1, DownloadOutputItem o);
}
