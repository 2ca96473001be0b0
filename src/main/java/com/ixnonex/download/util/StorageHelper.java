/*
 * Lists the device's storage volumes by reflectively calling the StorageManager methods
 * getVolumePaths and getVolumeState, keeping only mounted volumes. getInstance must run first to
 * build the singleton that holds the StorageManager. getMountedStorages then turns each reported
 * path into a StorageVolume and filters them through mounted.
 */
package com.ixnonex.download.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageHelper {
	private static Map volumeMap;
	private static final Map cache = new HashMap();

	private static StorageHelper sInstance;
	private static Context mContext;

	private String[] mFields = {
		MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
	};
	private StorageManager mStorageManager;

	private StorageHelper(Context context) {
		mStorageManager = (StorageManager) context
			.getSystemService(Context.STORAGE_SERVICE);
	}

	/**
	 * Builds the instance lazily from the application context; later calls ignore their argument
	 * and return the first instance.
	 */
	public static StorageHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new StorageHelper(context.getApplicationContext());
			mContext = context.getApplicationContext();
		}
		return sInstance;
	}

	@SuppressLint("NewApi")
	public static boolean hasSameStorage() {
		boolean result = false;
		try {
			File dataFile = Environment.getDataDirectory();
			File externalFile = Environment.getExternalStorageDirectory();
			long sizeData = dataFile.getTotalSpace();
			long sizeExternal = externalFile.getTotalSpace();
			if (sizeData == sizeExternal) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns true only when the state string equals MEDIA_MOUNTED, so a missing method, a failed
	 * call or a null state all yield false.
	 */
	public boolean mounted(String path) {

		boolean result = false;

		try {
			Method method_getVolumeState = mStorageManager.getClass()
				.getMethod("getVolumeState", String.class);

			String state = (String) method_getVolumeState.invoke(
				mStorageManager, path);

			result = Environment.MEDIA_MOUNTED.equals(state);

		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns an empty list when reflection fails or when the method returns null or no paths.
	 */
	private List<String> getStorageVolumePaths() {
		ArrayList<String> out = new ArrayList<String>();
		try {
			Method getVolumePathsMethod = mStorageManager.getClass().getMethod(
				"getVolumePaths");
			String[] paths = (String[]) getVolumePathsMethod
				.invoke(mStorageManager);
			if (paths != null && paths.length > 0) {

				for (String path : paths) {
					out.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	private StorageVolume[] getStorageVolumesArray() {
		List<String> StorageVolumePaths = getStorageVolumePaths();

		// Sized from the path list so that each path fills one slot, in the same order.
		StorageVolume[] array = new StorageVolume[StorageVolumePaths.size()];
		int i = 0;
		for (String path : StorageVolumePaths) {
			array[i] = new StorageVolume(new File(path));
			i++;
		}
		return array;
	}

	/**
	 * For example, two reported paths where only the first is mounted give a one-element list.
	 */
	public ArrayList<StorageVolume> getMountedStorages() {
		StorageVolume[] array = getStorageVolumesArray();
		ArrayList<StorageVolume> ret = new ArrayList<StorageVolume>();
		for (StorageVolume item : array) {
			if (mounted(item.getPath())) {
				ret.add(item);
			}
		}
		return ret;
	}

}
