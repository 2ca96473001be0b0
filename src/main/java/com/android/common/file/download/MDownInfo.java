/*
 * Plain mutable record of one download: its key, file path, status and byte counts. The status
 * codes are defined as consecutive int constants starting at 10000.
 */
package com.android.common.file.download;

public class MDownInfo {
    public static final int STATUS_DOWNING = 10000;
    public static final int STATUS_SUCCESS = 10001;
    public static final int STATUS_DOWN_FAIL = 10002;
    public static final int STATUS_IO_EXCEPTION = 10003;
    public static final int STATUS_TASK_ALREADY_DELETE = 10004;

    
	public String downloadKey;
	public String filePath;

	public int downStatus;
	public int progress;
	public int bytesWritten;
	public int totalSize;

	/**
	 * Progress constructor; filePath is left null.
	 */
	public MDownInfo(String key, int downStatus, int progress, int bytesWritten,
			int totalSize) {
		this.downloadKey = key;
		this.downStatus = downStatus;
		this.progress = progress;
		this.bytesWritten = bytesWritten;
		this.totalSize = totalSize;
	}

	/**
	 * Status-only constructor: filePath stays null, and progress, bytesWritten and totalSize
	 * default to 0.
	 */
	public MDownInfo(String key, int downStatus) {
        this.downloadKey = key;
        this.downStatus = downStatus;
      }

	/**
	 * Constructor that carries the file path; the numeric progress fields stay 0.
	 */
	public MDownInfo(String key, int downStatus, String filePath) {
		this.downloadKey = key;
		this.downStatus = downStatus;
		this.filePath = filePath;
	}

}
