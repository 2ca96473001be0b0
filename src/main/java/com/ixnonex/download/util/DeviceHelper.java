/*
 * Lists writable storage and picks the download folder with the most usable space.
 */
package com.ixnonex.download.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceHelper {

	/** 挂载点 */
	public static class MountPoint {
		public String path;

		public MountPoint(String path) {
			this.path = path;
		}
	}

	/**
	 * 已挂载且可写的存储
	 */
	public static List<MountPoint> getWritableMountPoints(Context context) {
		List<MountPoint> ret = new ArrayList<MountPoint>();
		for (StorageVolume volume : StorageHelper.getInstance(context).getMountedStorages()) {
			// Only mounted volumes whose root this app can write are kept.
			if (new File(volume.getPath()).canWrite())
				ret.add(new MountPoint(volume.getPath()));
		}
		return ret;
	}

	/**
	 * 内部存储的目录
	 */
	public static File getInternalFolder(Context context) {
		return context.getFilesDir();
	}

	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}

	public static String getBestMatchsFolder(Context context) {
		return getBestMatchsFolder(context, 0);
	}

	/**
	 * 可用空间最大的存储目录，放不下 size 字节时返回 null
	 */
	public static String getBestMatchsFolder(Context context, long size) {
		// Internal storage is the first candidate and wins ties, because a mount point must have
		// strictly more space. With 2 GB free internally and 8 GB on a card, the card is chosen.
		File best = getInternalFolder(context);
		for (MountPoint mountPoint : getWritableMountPoints(context)) {
			File f = new File(mountPoint.path);
			if (getUsableSpace(f) > getUsableSpace(best))
				best = f;
		}
		// The check is strict, so a size of 0 on storage with no usable space still returns null.
		return getUsableSpace(best) > size ? best.getAbsolutePath() : null;
	}
}
