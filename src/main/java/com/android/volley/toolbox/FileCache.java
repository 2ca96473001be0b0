package com.android.volley.toolbox;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * An implementation of a Cache that uses a different cache directory to store the image.
 */
class FileCache extends DiskBasedCache {

    /** Reference to root directory. */
    private File mRootDirectory;

    /**
     * Constructs an instance of the DiskBasedCache at the specified directory.
     *
     * @param rootDirectory The root directory of the cache.
     */
    public FileCache(File rootDirectory) {
        super(rootDirectory);

        // Kept here because the overrides below build file paths from it.
        mRootDirectory = rootDirectory;
    }

    /**
     * Constructs an instance of the DiskBasedCache at the specified directory using
     * the provided maximum cache size in bytes.
     *
     * @param rootDirectory      The root directory of the cache.
     * @param maxCacheSizeInBytes The maximum size of the cache in bytes.
     */
    public FileCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);

        mRootDirectory = rootDirectory;
    }

    /**
     * Initialize the cache, creating the cache directory if it doesn't exist.
     */
    @Override
    public synchronized void initialize() {
        // Only creates the directory. No existing entries are loaded, so every get checks the disk
        // directly.
        if (!mRootDirectory.exists()) {
            if (!mRootDirectory.mkdirs()) {
                VolleyLog.e("Unable to create cache dir %s", mRootDirectory.getAbsolutePath());
            }
        }
    }

    /**
     * Nothing is written to disk here. get only finds files that already exist in the root
     * directory.
     */
    @Override
    public synchronized void put(String key, Entry entry) {
        Log.d("DownloadHelper", "FileCache put " + key);
    }

    /**
     * Retrieves an entry from the cache.
     * @param key Cache key
     * @return An {@link Entry} or null in the event of a cache miss
     */
    @Override
    public synchronized Entry get(String key) {
        File file = getFileForKey(key);
        Entry entryFound = null;
        if (file.exists()) {
            Log.d("DownloadHelper", "FileCache get " + key + " return entry");
            entryFound = toCacheEntry(file);
        } else {
            Log.d("DownloadHelper", "FileCache get " + key + " return null");
        }
        return entryFound;
    }

    /**
     * Returns a valid filename for a given cacheKey.
     */
    private String getFilenameForKey(String key) {
        return key.substring(key.lastIndexOf("/") + 1);
    }

    /**
     * Returns a file object for the given cache key.
     */
    @Override
    public File getFileForKey(String key) {
        return new File(mRootDirectory, getFilenameForKey(key));
    }

    public Cache.Entry toCacheEntry(File file) {
        Cache.Entry entry = new Cache.Entry();
        // Both TTLs are Long.MAX_VALUE, so an entry read from disk never counts as expired or as
        // needing a refresh.
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;

        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and readFully throws if the file ends
            // early. Any IOException yields a null entry, which get then returns as a miss.
            entry.data = new byte[(int) file.length()];
            new java.io.DataInputStream(in).readFully(entry.data);
        }catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }

        return entry;
    }
}
