/*
 * Wraps one storage root File and returns its path as given.
 */
package com.ixnonex.download.util;

import java.io.File;

/**
 * 一个存储卷
 */
public class StorageVolume {
	private File mFile;

	public StorageVolume(File file) {
		mFile = file;
	}

	public String getPath() {
		return mFile.getPath();
	}
}
