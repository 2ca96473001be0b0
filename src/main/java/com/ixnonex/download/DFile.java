/*
 * Plain holder for one file's URL, target folder and loaded flag.
 */
package com.ixnonex.download;

/**
 * 要下载保存的文件
 */
public class DFile {
	public String url;
	public String floder;
	public boolean isLoaded;
}
