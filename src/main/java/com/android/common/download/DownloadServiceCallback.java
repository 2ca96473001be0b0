/*
 * Interface with one callback that takes no arguments and returns nothing.
 */
package com.android.common.download;

public abstract interface DownloadServiceCallback {
	public abstract void onDownloadServiceCreate();
}
