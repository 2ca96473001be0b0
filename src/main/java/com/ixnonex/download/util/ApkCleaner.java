/*
 * Deletes APK files from the download subfolder on every writable storage and in internal storage.
 */
package com.ixnonex.download.util;

import android.content.Context;

import com.ixnonex.tvpay.common.download.DownloadConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除下载目录里的 apk，为之后的下载腾出空间
 */
public class ApkCleaner {
	private Context mContext;

	public ApkCleaner(Context context) {
		mContext = context;
	}

	public void clean() {
		List<File> folders = new ArrayList<File>();
		for (DeviceHelper.MountPoint mountPoint : DeviceHelper.getWritableMountPoints(mContext))
			folders.add(new File(mountPoint.path, DownloadConfiguration.DESTINATION_SUB_PATH));
		folders.add(new File(DeviceHelper.getInternalFolder(mContext), DownloadConfiguration.DESTINATION_SUB_PATH));
		for (File folder : folders) {
			File[] files = folder.listFiles();
			// A missing folder makes listFiles return null and is skipped. Only top-level names
			// ending in .apk are deleted, and failed deletes are ignored.
			if (files == null)
				continue;
			for (File f : files) {
				if (f.getName().endsWith(".apk"))
					f.delete();
			}
		}
	}
}
