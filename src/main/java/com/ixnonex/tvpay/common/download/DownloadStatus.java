/*
 * Download states with distinct power-of-two codes; records save the constant's name, not its
 * code.
 */
package com.ixnonex.tvpay.common.download;

/**
 * 下载状态
 */
public enum DownloadStatus {
	STATUS_PENDING(1), STATUS_RUNNING(2), STATUS_PAUSED(4), STATUS_SUCCESSFUL(8), STATUS_FAILED(16);

	private final int code;

	private DownloadStatus(int code) {
		this.code = code;
	}

	public int getStatusCode() {
		return code;
	}
}
