/*
 * Holds a compile-time debug flag that is fixed to false.
 */
package com.android.common.download;

public class DownloadLog {
	public static final boolean DEBUG = false;
}
