package com.ixnonex.download;

/**
 * Java 层接收下载、安装、文件状态的回调
 */
public interface JavaCallbackInterface {

	/**
	 * @param tag  DownloadHelper.KEY_TAG_*_INT
	 * @param json 状态数据
	 */
	void onCallback(int tag, String json);
}
