/*
 * Runs app downloads as numbered records kept in memory and in the "downloads" SharedPreferences
 * file, one JSON string per id. Public calls move a record between states and hand its file to
 * MDownloadManager through transfer. Progress returns on the main thread into onTransfer, which
 * maps the request id back to the record. Every state change goes through update, which saves the
 * record and notifies that id's listeners. Call start after getInstance so unfinished records
 * resume; public instance methods all lock the single instance.
 */
package com.ixnonex.tvpay.common.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.common.file.download.MDownInfo;
import com.android.common.file.download.MDownloadManager;
import com.ixnonex.tvpay.common.download.ext.DBDataParser;
import com.ixnonex.tvpay.common.download.ext.DownloadAppItem;
import com.ixnonex.tvpay.common.download.ext.DownloadItemListener;
import com.ixnonex.tvpay.common.download.ext.IdDownloadComprator;
import com.ixnonex.tvpay.common.download.ext.SampleDBDataParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用下载：每个下载一条记录（存在 SharedPreferences 里，重启后还在），
 * 文件由 MDownloadManager 下载到 DownloadConfiguration 的目录，状态变化通知 DownloadItemListener。
 */
public class DownloadManagerHelper {
	private static final String TAG = "DownloadManagerHelper";
	private static final int MSG_DOWNLOAD = 1;

	private static DownloadManagerHelper sInstance;

	private Context mContext;
	private SharedPreferences mRecords;
	private MDownloadManager mDownloadManager;
	private DBDataParser mParser = SampleDBDataParser.getInstance();
	private DownloadComprator mComprator = IdDownloadComprator.getInstance();
	/**
	 * The TreeMap keeps records in ascending id order for queries.
	 */
	private Map<Long, DownloadOutputItem> mItems = new TreeMap<Long, DownloadOutputItem>();
	/** MDownloadManager 的 requestId -> 下载 id */
	private Map<String, Long> mRequests = new HashMap<String, Long>();
	private Map<Long, List<DownloadItemListener>> mListeners = new HashMap<Long, List<DownloadItemListener>>();
	/**
	 * Raised above every loaded id, so new ids are always higher than any stored one.
	 */
	private long mNextId = 1;

	public static synchronized DownloadManagerHelper getInstance(Context context) {
		if (sInstance == null) {
			// Keeping the application context means the singleton does not hold on to an activity.
			sInstance = new DownloadManagerHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private DownloadManagerHelper(Context context) {
		mContext = context;
		// Each message's obj is cast to MDownInfo and handled on the main thread.
		mDownloadManager = new MDownloadManager(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onTransfer((MDownInfo) msg.obj);
			}
		}, MSG_DOWNLOAD);
		mRecords = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
		for (Object record : mRecords.getAll().values()) {
			try {
				JSONObject o = new JSONObject((String) record);
				DownloadOutputItem item = new DownloadOutputItem();
				item.id = o.getLong("id");
				item.url = o.getString("url");
				item.dest = o.getString("dest");
				// JSONObject.put drops null values, so title and reason may be missing and read
				// back as null. Every other key is required, and a record missing one is logged
				// and skipped.
				item.title = o.optString("title", null);
				item.desc = o.getString("desc");
				item.status = DownloadStatus.valueOf(o.getString("status"));
				item.reason = o.optString("reason", null);
				item.currentBytes = o.getLong("current");
				item.totalBytes = o.getLong("total");
				mItems.put(item.id, item);
				// With records 3 and 7 loaded, mNextId becomes 8.
				mNextId = Math.max(mNextId, item.id + 1);
			} catch (JSONException e) {
				Log.e(TAG, "bad record " + record, e);
			}
		}
	}

	/**
	 * 启动下载服务：继续上次没有完成的下载
	 */
	public synchronized void start() {
		for (DownloadOutputItem o : mItems.values()) {
			boolean unfinished = o.status == DownloadStatus.STATUS_PENDING || o.status == DownloadStatus.STATUS_RUNNING;
			// After a restart mRequests is empty, so every pending or running record gets a new
			// request; a record already transferring is left alone.
			if (unfinished && !mRequests.containsValue(o.id))
				transfer(o);
		}
	}

	/**
	 * 新建下载
	 * 
	 * @param allowSame 为 false 时，同一 gameId 已有下载则不再下载
	 * @return 下载 id，不能开始时 -1
	 */
	public synchronized long downloadApp(DownloadAppItem app, boolean allowSame, DownloadItemListener listener) {
		DownloadConfiguration.LocalFailReason reason = null;
		// The URL check runs first, so a bad URL reports INVALID_URL even if a match exists. A
		// failure creates no record.
		if (!URLUtil.isNetworkUrl(app.getUrl()))
			reason = DownloadConfiguration.LocalFailReason.INVALID_URL;
		else if (!allowSame && queryDownloadForAppId(app.getGameId()) != null)
			reason = DownloadConfiguration.LocalFailReason.ALREADY_DOWNLOAD;
		if (reason != null) {
			listener.onFailToStart(app, reason);
			return -1;
		}
		DownloadOutputItem o = new DownloadOutputItem();
		o.id = mNextId++;
		o.url = app.getUrl();
		// The save name must be set beforehand, since it names both the file inside the
		// destination folder and the record's title.
		o.dest = Uri.fromFile(new File(DownloadConfiguration.getInstance(mContext).getDestinationFolder(), app.getSaveName())).toString();
		o.title = app.getSaveName();
		o.desc = mParser.composeDBExtraData(app);
		o.totalBytes = app.getTotalBytes();
		mItems.put(o.id, o);
		// Registering before transfer lets the listener receive the first PENDING or FAILED
		// update.
		addDownloadItemListener(mContext, o.id, listener);
		transfer(o);
		return o.id;
	}

	/**
	 * gameId 的下载，没有时返回 null
	 */
	public synchronized List<DownloadAppItem> queryDownloadForAppId(String appId) {
		List<DownloadAppItem> ret = new ArrayList<DownloadAppItem>();
		for (DownloadOutputItem o : mItems.values()) {
			if (mComprator.areTheSame(appId, o))
				ret.add(toApp(o));
		}
		// Returns null rather than an empty list when nothing matches, which the duplicate check
		// in downloadApp relies on.
		return ret.isEmpty() ? null : ret;
	}

	public synchronized List<DownloadAppItem> queryAllDownloads(Context context) {
		List<DownloadAppItem> ret = new ArrayList<DownloadAppItem>();
		for (DownloadOutputItem o : mItems.values())
			ret.add(toApp(o));
		return ret;
	}

	public synchronized void pauseDownload(long... ids) {
		for (long id : ids) {
			DownloadOutputItem o = mItems.get(id);
			// Only pending or running records pause; unknown ids and other states are ignored.
			if (o != null && (o.status == DownloadStatus.STATUS_PENDING || o.status == DownloadStatus.STATUS_RUNNING)) {
				cancel(id);
				o.status = DownloadStatus.STATUS_PAUSED;
				update(o);
			}
		}
	}

	public synchronized void resumeDownload(long id) {
		DownloadOutputItem o = mItems.get(id);
		// Paused or failed records restart with a new request; other states are ignored.
		if (o != null && (o.status == DownloadStatus.STATUS_PAUSED || o.status == DownloadStatus.STATUS_FAILED))
			transfer(o);
	}

	/**
	 * 删除下载记录和文件
	 */
	public synchronized void removeDownload(long id) {
		DownloadOutputItem o = mItems.remove(id);
		if (o == null)
			return;
		// Once the request mappings are dropped, a late onTransfer for this download finds no id
		// and does nothing.
		cancel(id);
		new File(Uri.parse(o.dest).getPath()).delete();
		mRecords.edit().remove(String.valueOf(id)).apply();
		List<DownloadItemListener> listeners = mListeners.remove(id);
		// Listeners are detached and then told of the removal with a null item.
		if (listeners != null) {
			for (DownloadItemListener l : listeners)
				l.onDownloadProcessing(null);
		}
	}

	public synchronized void addDownloadItemListener(Context context, long id, DownloadItemListener listener) {
		List<DownloadItemListener> listeners = mListeners.get(id);
		if (listeners == null) {
			listeners = new ArrayList<DownloadItemListener>();
			mListeners.put(id, listeners);
		}
		// Listeners already present, as judged by equals, are not added again; the id need not
		// exist yet.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeAllDownloadItemListener(Context context, long id) {
		mListeners.remove(id);
	}

	private void transfer(DownloadOutputItem o) {
		String requestId = mDownloadManager.addRequest(o.url, Uri.parse(o.dest).getPath());
		// A null request id marks the record failed with the storage message. Otherwise the
		// mapping lets onTransfer find the record again.
		if (requestId == null) {
			o.status = DownloadStatus.STATUS_FAILED;
			o.reason = DownloadConfiguration.LocalFailReason.SDCARD_NOT_READ.msg;
		} else {
			mRequests.put(requestId, o.id);
			o.status = DownloadStatus.STATUS_PENDING;
			o.reason = null;
		}
		update(o);
	}

	private void cancel(long id) {
		Iterator<Map.Entry<String, Long>> it = mRequests.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Long> e = it.next();
			// The boxed value is unboxed against the primitive id, so ids compare by number.
			// Iterator.remove avoids a ConcurrentModificationException.
			if (e.getValue() == id) {
				mDownloadManager.removeRequest(e.getKey());
				it.remove();
			}
		}
	}

	private synchronized void onTransfer(MDownInfo info) {
		// Progress messages keep the mapping. A final status removes it, so later messages for
		// that request are ignored.
		Long id = info.downStatus == MDownInfo.STATUS_DOWNING ? mRequests.get(info.downloadKey) : mRequests.remove(info.downloadKey);
		DownloadOutputItem o = id == null ? null : mItems.get(id);
		if (o == null)
			return;
		if (info.downStatus == MDownInfo.STATUS_DOWNING) {
			o.status = DownloadStatus.STATUS_RUNNING;
			o.currentBytes = info.bytesWritten;
			o.totalBytes = info.totalSize;
		} else if (info.downStatus == MDownInfo.STATUS_SUCCESS) {
			o.status = DownloadStatus.STATUS_SUCCESSFUL;
			// On success both counters take the real file length, e.g. 10485760 for a 10 MB file,
			// so progress reads complete even if the expected size differed.
			o.currentBytes = o.totalBytes = new File(info.filePath).length();
		} else {
			// Any status other than downloading or success counts as failure.
			o.status = DownloadStatus.STATUS_FAILED;
			o.reason = "下载失败";
		}
		update(o);
	}

	/**
	 * 保存记录并通知监听
	 */
	private void update(DownloadOutputItem o) {
		try {
			JSONObject record = new JSONObject().put("id", o.id).put("url", o.url).put("dest", o.dest).put("title", o.title).put("desc", o.desc).put("status", o.status.name()).put("reason", o.reason).put("current", o.currentBytes).put("total", o.totalBytes);
			// apply writes to disk in the background, so saving on every progress message does not
			// block the main thread on disk writes.
			mRecords.edit().putString(String.valueOf(o.id), record.toString()).apply();
		} catch (JSONException e) {
			Log.e(TAG, "save record " + o.id, e);
		}
		List<DownloadItemListener> listeners = mListeners.get(o.id);
		if (listeners != null) {
			DownloadAppItem app = toApp(o);
			// Iterating over a copy lets a listener add or remove listeners during its callback.
			for (DownloadItemListener l : new ArrayList<DownloadItemListener>(listeners))
				l.onDownloadProcessing(app);
		}
	}

	private DownloadAppItem toApp(DownloadOutputItem o) {
		DownloadAppItem app = new DownloadAppItem(o);
		// The parser restores the fields stored in desc onto the new item.
		mParser.parseDBExtraData(o.getDesc(), app);
		return app;
	}
}
