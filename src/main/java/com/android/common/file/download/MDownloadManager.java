package com.android.common.file.download;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

public class MDownloadManager {
	private Handler mHandler;
	private AsyncHttpClient mClient;
	private Map<String, Value> tasks;
	private int msgWhat;

	public MDownloadManager(Handler handler, int msgWhat) {
		this.mHandler = handler;
		this.msgWhat = msgWhat;
		this.mClient = new AsyncHttpClient();
		tasks = Collections
				.synchronizedMap(new HashMap<String, MDownloadManager.Value>());
	}

	/**
	 * 添加一条请求，并返回一个requestId,如果设置文件保存路径是遇到错误则返回null
	 */
	public String addRequest(String downUrl, String filepath) {
		File file = new File(filepath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		try {
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		// The random UUID string is the key callers use to cancel and to match handler messages.
		String requestId = createDownloadId().toString();
		RequestHandle handle = mClient.get(downUrl, new ResponseHandler(file,
				requestId));
		tasks.put(requestId, new Value(handle, filepath));
		return requestId;
	}

	/**
	 * 移除一个请求,成功移除返回true，否则返回false
	 */
	public boolean removeRequest(String requestId) {
		// Removing before cancelling makes any late callback treat the task as gone.
		Value value = tasks.remove(requestId);
		if (value == null) {
			return false;
		}
		value.requestHandle.cancel(true);
		delete(new File(value.filepath));
		return true;
	}

	public void delete(final File file) {
		new Thread() {
			public void run() {
				file.delete();
			}
		}.start();
	}

	private UUID createDownloadId() {
		return UUID.randomUUID();
	}

	private class ResponseHandler extends FileAsyncHttpResponseHandler {
		private String key;

		public ResponseHandler(File file, String key) {
			super(file);
			this.key = key;
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// Multiplying as long keeps bytesWritten * 100 from overflowing int on large files;
			// 512 of 2048 bytes gives 25, and an unknown total (0 or less) reports 0.
			int progress = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
			// Only tasks still in the map report progress, so removed requests stop sending
			// updates.
			if (tasks.containsKey(key)) {
				mHandler.sendMessage(mHandler.obtainMessage(msgWhat,
						new MDownInfo(key, MDownInfo.STATUS_DOWNING, progress,
								bytesWritten, totalSize)));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			tasks.remove(key);
			mHandler.sendMessage(mHandler.obtainMessage(msgWhat, new MDownInfo(
					key, MDownInfo.STATUS_DOWN_FAIL)));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// Null means removeRequest ran first; the finished file is then deleted and reported
			// as already deleted instead of as a success.
			Value value = tasks.remove(key);
			if (value == null) {
				mHandler.sendMessage(mHandler.obtainMessage(msgWhat, new MDownInfo(
						key, MDownInfo.STATUS_TASK_ALREADY_DELETE)));
				delete(file);
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(msgWhat, new MDownInfo(
						key, MDownInfo.STATUS_SUCCESS, file.getAbsolutePath())));
			}
		}
	}

	private class Value {
		RequestHandle requestHandle;
		String filepath;

		public Value(RequestHandle requestHandle, String filepath) {
			this.requestHandle = requestHandle;
			this.filepath = filepath;
		}
	}
}
