/*
 * Manages app downloads, APK installs and cached image files for a host app, and reports outcomes
 * as JSON strings to a registered Lua function and to an optional Java callback. init stores the
 * Context and callbacks, sets the storage folder and purges stale downloads on a background
 * thread, starts the download service and resumes image loads left unfinished earlier. getContext
 * throws until init has run, so init must come first. Download requests go through
 * DownloadManagerHelper with one shared listener per appId, and that listener, the install paths
 * and the image loader all report through payloads built by JsonMaker. Image loads are tracked in
 * dFiles, saved to SharedPreferences and finished by a polling thread; exit drops the callbacks,
 * listeners and maps and stops the file loader.
 */
package com.ixnonex.download;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.install.PackageUtils;
import com.android.common.install.ShellUtils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FileListener;
import com.android.volley.toolbox.FileLoader;
import com.ixnonex.download.util.ApkCleaner;
import com.ixnonex.download.util.DeviceHelper;
import com.ixnonex.download.util.DeviceId;
import com.ixnonex.download.util.OptimizationHelper;
import com.ixnonex.luaj.LuaJInterface;
import com.ixnonex.tvpay.common.download.DownloadConfiguration;
import com.ixnonex.tvpay.common.download.DownloadManagerHelper;
import com.ixnonex.tvpay.common.download.DownloadStatus;
import com.ixnonex.tvpay.common.download.ext.DownloadAppItem;
import com.ixnonex.tvpay.common.download.ext.SampleDownloadItemListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {

	private static final String TAG = "DownloadHelper";
	private static final boolean DEBUG = false;

	/**
	 * Set only by init and read through getContext, which throws while it is still null.
	 */
	public static Context sContext;

	/** 无效的时长，有时能删则删 */
	public static long INVALID_INTERVAL = 1000L * 60 * 60 * 24 * 15;

	/**
	 * Either callback may be null; the report methods check each one before calling it, so reports
	 * go only to the interfaces currently registered.
	 */
	private static LuaJInterface sLuaJInterface;
	private static JavaCallbackInterface sJavaInterface;

	public static final String DOWNLOAD_SUB_PATH = "appdownload";
	/**
	 * appIds whose pending and running progress is not reported; paused, successful and failed
	 * states are still reported for them.
	 */
	private static Set<String> ignoredNofiedAppIds = new HashSet<String>();
	/**
	 * One listener per appId, created lazily by obtainDownloadListener and reused, so repeated
	 * requests for the same appId share a single listener object.
	 */
	public static Map<String, MySampleDownloadItemListener> downloadListeners = new HashMap<String, MySampleDownloadItemListener>();
	/**
	 * Maps a Lua function name to the id passed back to LuaJInterface; in this code only
	 * FUNC_REPORT_STATUS is ever stored.
	 */
	private static Map<String, Integer> luaMethodsMap = new HashMap<String, Integer>();

	/**
	 * The empty string that the query methods return when they find nothing to describe.
	 */
	public static String NULL = "";
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sample addresses that testLoadImage passes to loadImage.
	 */
	static String[] urls = { "http://i2.sinaimg.cn/dy/2013/1225/U10074P1DT20131225200323.png" };

	/**
	 * Record of each image load (url, folder, loaded flag); its index order is the key order used
	 * in SharedPreferences.
	 */
	private static List<DFile> dFiles = Collections.synchronizedList(new ArrayList<DFile>());
	/**
	 * Queue of URLs whose load succeeded; MyFileListener.onResponse adds to it and the
	 * startLoadListener thread drains it one entry at a time.
	 */
	private static List<String> loadedFiles = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Queue of {url, folder} pairs added by loadImage and merged into dFiles by setImageFiles.
	 */
	private static List<String[]> tmp_addFiles = Collections.synchronizedList(new ArrayList<String[]>());

	/**
	 * 下载文件接口注册
	 * 
	 * @param context
	 */
	public synchronized static void init(final Context context, final LuaJInterface iLuaJInterface, final JavaCallbackInterface iJavaCallbackInterface) {

		// Both interfaces are overwritten, so a null argument clears any interface registered
		// before.
		sContext = context;
		sLuaJInterface = iLuaJInterface;
		sJavaInterface = iJavaCallbackInterface;
		if (sLuaJInterface == null && sJavaInterface == null) {
			Log.e(TAG, "LuaJInterface and JavaCallbackInterface both are null, you should call '" + "registerLuaJInterface" + "' or '" + "registerJavaInterface" + "' if you expect to get notified ");
		}
		// Folder setup and cleanup run off the caller's thread, in this order, because removeData
		// reads DESTINATION_SUB_PATH that initDownloadFolder sets. With a null appId,
		// id.equals(null) is false for every record, so each existing file is kept only if it was
		// modified within INVALID_INTERVAL.
		new Thread() {
			public void run() {
				initDownloadFolder();
				// 删除过期或者无效数据
				removeInvalidFiles(null);
			}
		}.start();
		DownloadManagerHelper downloadManagerHelper = getDownloadManagerHelper();
		downloadManagerHelper.start(); // 初始化下载服务

		// Restarts loads of images saved earlier whose loaded flag is still false.
		readDownLoadImages();
	}

	/**
	 * Overloads that forward to the three-argument init, passing null for the interface not given.
	 */
	public synchronized static void init(final Context context, final JavaCallbackInterface iJavaCallbackInterface) {
		init(context, null, iJavaCallbackInterface);
	}

	public synchronized static void init(final Context context, final LuaJInterface iLuaJInterface) {
		init(context, iLuaJInterface, null);
	}

	public synchronized static void init(final Context context) {
		init(context, null, null);
	}

	/**
	 * 初始化存储的路径
	 */
	private static void initDownloadFolder() {

		String packageName = getContext().getPackageName();

		// 每个包使用独立的子目录，避免缓存目录冲突
		DownloadConfiguration.DESTINATION_SUB_PATH = DOWNLOAD_SUB_PATH + "/" + packageName + "." + Math.abs(packageName.hashCode());
		// 选择最合适的存储目录保存下载的apk
		String bestMatchsFolder = DeviceHelper.getBestMatchsFolder(getContext());
		// When DeviceHelper finds no suitable storage, only an error is logged and the configured
		// default root folder is left as it was.
		if (bestMatchsFolder == null) {
			Log.e(TAG, "No storge");
		} else {
			DownloadConfiguration config = DownloadConfiguration.getInstance(getContext());
			config.setDefaultDestinationRootFolder(bestMatchsFolder);
		}
	}

	/**
	 * remove callback and listener
	 */
	public synchronized static void exit() {
		// Every step here goes through getContext (removeDownloadListener queries the download
		// database), so exit also needs init to have run; sContext itself is not cleared.
		unregisterDownloadReportMethod();
		unregisterLuaJInterface();
		unregisterJavaInterface();
		removeDownloadListener();
		ignoredNofiedAppIds.clear();
		downloadListeners.clear();
		luaMethodsMap.clear();

		FileLoader fileLoader = FileLoader.getInstance();
		fileLoader.stopTasks();
	}

	public synchronized static void registerLuaJInterface(LuaJInterface iLuaJInterface) {
		sLuaJInterface = iLuaJInterface;
	}

	public synchronized static void registerJavaInterface(JavaCallbackInterface iJavaCallbackInterface) {
		sJavaInterface = iJavaCallbackInterface;
	}

	public synchronized static void unregisterLuaJInterface() {
		sLuaJInterface = null;
	}

	public synchronized static void unregisterJavaInterface() {
		sJavaInterface = null;
	}

	/**
	 * Accessors are synchronized on the class, the same lock used by the register and unregister
	 * methods.
	 */
	private synchronized static LuaJInterface getLuaJInterface() {
		return sLuaJInterface;
	}

	private synchronized static JavaCallbackInterface getJavaInterface() {
		return sJavaInterface;
	}

	/**
	 * Nearly every public method reaches this, so calling them before init throws a
	 * RuntimeException rather than failing later.
	 */
	private synchronized static Context getContext() {
		if (sContext == null) {
			throw new RuntimeException("Context is null! Please call 'init' firstly!");
		}
		return sContext;
	}

	/**
	 * 获取设备唯一标识符
	 */
	public static String getUniqueKey() {
		return DeviceId.getUniqueKey(getContext());
	}

	/**
	 * 获取设备名字
	 */
	public static String getDeviceName() {
		return DeviceId.getDeviceName();
	}

	/**
	 * The helper is looked up from DownloadManagerHelper.getInstance with the current Context on
	 * each call.
	 */
	private static DownloadManagerHelper getDownloadManagerHelper() {
		Context context = getContext();
		return DownloadManagerHelper.getInstance(context);
	}

	/**
	 * Success code
	 */
	public static final int INSTALL_SUCCESS = 1;
	/**
	 * The package is already installed
	 */
	public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;

	/**
	 * The package archive file does not exist.
	 */
	public static final int INSTALL_FAILED_FILE_NOT_EXIST = -6;

	/**
	 * The device didn't have enough storage space to install the app.
	 */
	public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -2;

	/**
	 * The device's SDK is older than the package requires.
	 */
	public static final int INSTALL_FAILED_OLDER_SDK = -3;

	/**
	 * The new package requires a feature that is not available.
	 */
	public static final int INSTALL_FAILED_MISSING_FEATURE = -4;

	/**
	 * The install is not permitted.
	 */
	public static final int INSTALL_FAILED_PERMISSION = -5;

	/**
	 * 其它错误
	 */
	public static final int INSTALL_FAILED_OTHER = -7;

	/**
	 * 把安装返回码转换成对外的错误码
	 */
	private static int parseInstallCode(int code) {
		// Converts the raw code from PackageUtils.adbInstall into the public INSTALL_* codes. The
		// values do not map to themselves: raw -4 becomes -2, raw -12 becomes -3, and both -5 and
		// -1 become -1. Any code not listed, for example -2, becomes INSTALL_FAILED_OTHER (-7).
		int ret = INSTALL_FAILED_OTHER;
		switch (code) {
		case -100:
			return INSTALL_FAILED_PERMISSION;
		case -17:
			return INSTALL_FAILED_MISSING_FEATURE;
		case -12:
			return INSTALL_FAILED_OLDER_SDK;
		case -5:
		case -1:
			return INSTALL_FAILED_ALREADY_EXISTS;
		case -4:
			return INSTALL_FAILED_INSUFFICIENT_STORAGE;
		}
		return ret;
	}

	/**
	 * Runs on a new thread and never falls back to the system installer; the result is reported
	 * with a null appId and the given path.
	 */
	public static void installAppSilentlyByPath(final String filepath) {
		new Thread() {
			@Override
			public void run() {
				// A return of 1 is treated as success; every other value goes through
				// parseInstallCode.
				int r = PackageUtils.adbInstall(filepath);
				if (r == 1) {
					reportInstalllResult(null, filepath, true, INSTALL_SUCCESS);
				} else {
					reportInstalllResult(null, filepath, false, parseInstallCode(r));

				}
			}
		}.start();
	}

	/**
	 * 启动AppByPackageName
	 */
	public static void startApp(String packageName) {
		// Does nothing when getIntent finds no unique launcher activity; otherwise the start is
		// posted to the main looper.
		final Context context = getContext();
		final PackageManager pm = context.getPackageManager();
		final Intent intent = getIntent(packageName, pm);
		if (intent != null)
			try {
				// The catch covers only the post call; an exception from startActivity inside the
				// Runnable is thrown later on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (Exception e) {
			}
	}

	/**
	 * Returns null unless the package has exactly one launcher activity, so both zero and several
	 * matches give null.
	 */
	private static Intent getIntent(String packageName, PackageManager pm) {
		Intent intent = null;
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

		if (apps != null && apps.size() == 1) {
			ResolveInfo resolveInfo = apps.get(0);
			String className = resolveInfo.activityInfo.name;
			ComponentName componentName = new ComponentName(packageName, className);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(componentName);
			// NEW_TASK is needed because startActivity is called on a plain Context; the reset
			// flags bring an existing task of that app to its launch state.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * 卸载Package
	 */
	public static void uninstallApp(String packageName) {
		// Opens the system uninstall screen; FLAG_ACTIVITY_NEW_TASK is required because the
		// Context need not be an Activity.
		Context context = getContext();
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}

	/**
	 * clean all apks, release more space for latter download
	 */
	public static void cleanApks() {
		// Deletes downloaded APKs through ApkCleaner to free space for later downloads.
		ApkCleaner apkCleaner = new ApkCleaner(getContext());
		apkCleaner.clean();
	}

	/**
	 * kill all the process that running in background,release memory for
	 * application
	 */
	public static void killApps() {
		// Delegates process killing to OptimizationHelper.killProcess2.
		OptimizationHelper.killProcess2(getContext());
	}

	/**
	 * 等同安装包
	 * 
	 * @param filepath
	 */
	public static void installAppByPath(String filepath) {
		// 有root权限时先尝试静默安装，失败则普通安装
		createdownLoadFile("");
		if (filepath.startsWith("file://"))
			filepath = Uri.parse(filepath).getPath();
		setPermission(filepath);

		// Without root, or when the silent install returns anything but 1, the system installer is
		// used; that path reports only failures, so no success report comes back from it.
		if (ShellUtils.checkRootPermission()) {
			int r = PackageUtils.adbInstall(filepath);
			if (r == 1) { // 静默安装成功
				reportInstalllResult(null, filepath, true, INSTALL_SUCCESS);
			} else
				installAppNormallyByPath(filepath);
		} else
			installAppNormallyByPath(filepath);
	}

	/**
	 * 赋予权限，针对 /data/data 下的文件及其所在目录。
	 * 
	 * @param filepath
	 */

	@SuppressLint("NewApi")
	public static void setPermission(String filepath) {
		// Acts only on paths under /data/data. Example: "/data/data/com.a/files/apks/x.apk"
		// matches the files pattern, head is "/data/data/com.a/files", and only the folder "apks"
		// between head and file is opened up; the file itself is made readable by everyone first.
		if (filepath.startsWith("file://"))
			filepath = filepath.substring("file://".length());
		File file = new File(filepath);
		if (file.getAbsolutePath().startsWith("/data/data")) {
			file.setReadable(true, false);
			String head = null;
			// The files pattern is tried before the cache pattern, and the loop stops at the first
			// match.
			String[] pattern = { "^/data/data/.+/files", "^/data/data/.+/cache" };
			for (String p : pattern) {
				Pattern compile = Pattern.compile(p);
				Matcher m = compile.matcher(filepath);
				boolean find = m.find();
				if (find)
					head = m.group();
				if (find)
					break;
			}
			if (head != null) {
				// The +1 skips the slash after head; the last token is the file name, which the
				// next loop leaves out so only folders get the directory permissions.
				String relativePath = filepath.substring(head.length() + 1);
				String[] tokens = relativePath.split("/");
				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < tokens.length - 1; i++)
					arrayList.add(tokens[i]);

				File f = null;

				for (int i = 0; i < arrayList.size(); i++) {
					if (f == null)
						f = new File(head, arrayList.get(i));
					else
						f = new File(f.getAbsolutePath(), arrayList.get(i));
					// Read and execute are granted to everyone, while setWritable(true) grants
					// write only to the owner.
					f.setReadable(true, false);
					f.setWritable(true);
					f.setExecutable(true, false);
				}
			}
		}
	}

	/**
	 * Same lookup as installAppByAppId but on a worker thread and with no fallback: a failed
	 * silent install is reported with its parsed code.
	 */
	public static void installAppSilentlyByAppId(final String appId) {
		new Thread() {
			@Override
			public void run() {
				// 根据appId查找下载任务
				DownloadManagerHelper helper = getDownloadManagerHelper();
				// A null result means no record for this appId and is reported as
				// INSTALL_FAILED_FILE_NOT_EXIST.
				List<DownloadAppItem> apps = helper.queryDownloadForAppId(appId);
				if (apps != null) {
					assert (apps.size() == 1);
					DownloadAppItem o = apps.get(0);
					// checkFile rejects only a successful record whose file is missing or has the
					// wrong size; records in any other state pass it.
					if (checkFile(o)) { // 避免有文件有任务，安装的时候没有文件
						int r = PackageUtils.adbInstall(Uri.parse(o.getDest()).getPath());
						if (r == 1) { // 静默安装成功
							reportInstalllResult(appId, null, true, INSTALL_SUCCESS);
						} else {
							reportInstalllResult(appId, null, false, parseInstallCode(r));
						}
					} else
						reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
				} else {
					reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
				}
			}
		}.start();

	}

	/**
	 * 等同安装包
	 * 
	 * @param appId
	 */
	public static void installAppByAppId(String appId) {
		// Unlike installAppByPath, the silent install is tried without checking for root first; on
		// failure it falls back to the system installer.
		createdownLoadFile("");
		// 根据appId查找下载任务
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryDownloadForAppId(appId);
		if (apps != null) {
			assert (apps.size() == 1);
			DownloadAppItem o = apps.get(0);
			if (checkFile(o)) { // 避免有文件有任务，安装的时候没有文件
				int r = PackageUtils.adbInstall(Uri.parse(o.getDest()).getPath());
				if (r == 1) { // 静默安装成功
					reportInstalllResult(appId, null, true, INSTALL_SUCCESS);
				} else {
					installAppNormallyByPath(Uri.parse(o.getDest()).getPath());
				}
			} else {
				reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
			}

		} else {
			reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
		}

	}

	/**
	 * 等同安装包
	 * 
	 * @param appId
	 */
	public static void installAppNormallyByAppId(String appId) {
		// Skips checkFile, so the system installer is asked for the record's file even if its size
		// does not match.
		createdownLoadFile("");
		// 根据appId查找下载任务
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryDownloadForAppId(appId);
		if (apps != null) {
			assert (apps.size() == 1);
			DownloadAppItem o = apps.get(0);
			installAppNormallyByPath(Uri.parse(o.getDest()).getPath());

		} else {
			reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
		}

	}

	/**
	 * 普通安装
	 * 
	 * @param filepath1
	 */
	public static void installAppNormallyByPath(final String filepath1) {
		// Creates the files directory chain with open permissions before the path is checked and
		// handed to the installer.
		createdownLoadFile("");
		String filepath = filepath1;
		if (filepath.startsWith("file://"))
			filepath = Uri.parse(filepath).getPath();
		File file = new File(filepath);

		try {
			// Opening and closing a descriptor is a probe that the file exists and can be read; a
			// missing file throws and is reported as INSTALL_FAILED_FILE_NOT_EXIST.
			getContext().getContentResolver().openFileDescriptor(Uri.fromFile(file), "r").close();
			setPermission(filepath);
			PackageUtils.installNormal(getContext(), file.getAbsolutePath());
		} catch (Exception e) {
			// Any exception in this block, including one from installNormal, is reported with the
			// same FILE_NOT_EXIST code; success is not reported here.
			Log.e("installAppNormallyByPath", String.format("installAppNormallyByPath error(%s)", filepath), e);
			reportInstalllResult(null, filepath, false, INSTALL_FAILED_FILE_NOT_EXIST);
		}
	}

	/**
	 * Lua 状态回调的函数名
	 */
	private static final String FUNC_REPORT_STATUS = "reportStatus";

	/**
	 * 注册下载监听和安装回调
	 * 
	 * @param methodId
	 */
	public static void registerDownloadReportMethod(int methodId) {
		// methodId is the Lua function handle later passed to callLuaFunctionWithString;
		// registering again replaces the previous id.
		registerLuaMethod(FUNC_REPORT_STATUS, methodId);
	}

	/**
	 * 删除无效文件
	 */
	public static void removeInvalidFiles(String appId) {
		// Returns at once; the scan and deletion run on their own thread.
		removeInvalidDeleyed(appId);
	}

	/**
	 * 找出要保留的文件和要删除的记录：文件不存在则删除记录；其它appId的文件在
	 * INVALID_INTERVAL 时长内修改过才保留；指定appId的任务，版本号不低于当前应用时保留。
	 * 
	 * @param appId
	 * @param pathsToKeep
	 * @param recordsToRemove
	 */
	private static void findInvalidData(String appId, ArrayList<String> pathsToKeep, ArrayList<Long> recordsToRemove) {
		// Sorts every download record into files to keep and records to remove; records without a
		// file on disk are removed first, whatever their appId.
		Context context = getContext();
		// 获取自己的包名
		String packageName = context.getPackageName();
		PackageInfo pack = loadPackageInfo(getContext().getPackageManager(), packageName);
		// Example: this app has versionCode 20; a record for appId with versionInt 18 is removed,
		// one with 20 or more is kept.
		int versionCode = pack.versionCode;
		DownloadManagerHelper helper = getDownloadManagerHelper();
		// 查询所有的下载任务，不包括删除的
		List<DownloadAppItem> apps = helper.queryAllDownloads(context);
		if (apps != null) {
			for (DownloadAppItem app : apps) {
				String id = app.getGameId();
				String dest = app.getDest();
				// dest holds a URI string, and getPath gives the filesystem path used for the
				// existence and age checks.
				String path = Uri.parse(dest).getPath();
				if (path != null && id != null) {
					String fullName = path;
					if (!checkFileExist(path)) { // 文件不存在的话，删除条目
						recordsToRemove.add(app.getDownloadId());
						continue;
					}
					// appId may be null (as from init), in which case no record matches and each
					// one falls under the age rule.
					if (!id.equals(appId)) { // 不同appId的话
						if (checkFileValid(path))
							pathsToKeep.add(fullName);
						else { // 移除
							recordsToRemove.add(app.getDownloadId());
						}
					} else { // 同appId
						if (versionCode <= app.getVersionInt())
							pathsToKeep.add(fullName);
						else { // 移除
							recordsToRemove.add(app.getDownloadId());
						}
					}
				} else {
					// A record missing its path or id cannot be checked, so it is always marked
					// for removal.
					Log.e("DownloadManager", String.format("path(%s) or id(%s) is null, remove %s. ", path, id, app.getTitle()));
					recordsToRemove.add(app.getDownloadId());
				}
			}
		}
	}

	/**
	 * 找出要保留的文件和要删除的记录：文件不存在则删除记录；其它包名的文件在
	 * INVALID_INTERVAL 时长内修改过才保留；本应用的包，版本号不低于当前版本时保留。
	 * 
	 * @param pathsToKeep
	 * @param recordsToRemove
	 */
	private static void findInvalidData(ArrayList<String> pathsToKeep, ArrayList<Long> recordsToRemove) {
		// Same rules as the appId variant, but "same" means the record's package name equals this
		// app's package name.
		Context context = getContext();
		// 获取自己的包名
		String packageName = context.getPackageName();
		PackageInfo pack = loadPackageInfo(getContext().getPackageManager(), packageName);
		int versionCode = pack.versionCode;
		DownloadManagerHelper helper = getDownloadManagerHelper();
		// 查询所有的下载任务，不包括删除的
		List<DownloadAppItem> apps = helper.queryAllDownloads(context);
		if (apps != null) {
			for (DownloadAppItem app : apps) {
				String name = app.getPackageName();
				String dest = app.getDest();
				String path = Uri.parse(dest).getPath();
				if (path != null) {
					String fullName = path;
					if (!checkFileExist(path)) { // 文件不存在的话，删除条目
						recordsToRemove.add(app.getDownloadId());
						continue;
					}
					if (!name.equals(packageName)) { // 不同包名的话
						if (checkFileValid(path))
							pathsToKeep.add(fullName);
						else { // 移除
							recordsToRemove.add(app.getDownloadId());
						}
					} else { // 同包名
						if (versionCode <= app.getVersionInt())
							pathsToKeep.add(fullName);
						else { // 移除
							recordsToRemove.add(app.getDownloadId());
						}
					}
				} else {
					Log.e("DownloadManager", "Path is null" + app.getTitle());
					recordsToRemove.add(app.getDownloadId());
				}
			}
		}
	}

	/**
	 * Deletes files under the download sub folder on each writable mount point and on internal
	 * storage, then removes the marked database records.
	 */
	private static void removeData(final ArrayList<String> pathsToKeep, final ArrayList<Long> recordsToRemove) {
		final String sub = DownloadConfiguration.DESTINATION_SUB_PATH;
		List<DeviceHelper.MountPoint> writableMountPoints = DeviceHelper.getWritableMountPoints(getContext());
		// 只接受不需要保留的文件
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// A file is kept when its name appears as a substring of any kept path. Example:
				// kept "/sdcard/appdownload/p.1/g_1.0_10.apk" keeps "g_1.0_10.apk" but deletes
				// "g_0.9_9.apk". A folder whose name appears in a kept path is skipped whole.
				boolean ret = true;
				for (String p : pathsToKeep) {
					if (p.contains(pathname.getName())) {
						ret = false;
						break;

					}
				}
				return ret;
			}
		};
		for (DeviceHelper.MountPoint mountPoint : writableMountPoints) {
			File rootDir = new File(mountPoint.path, sub);
			// removeFile also deletes the root folder at the end, which succeeds only when
			// everything inside it was removed.
			removeFile(rootDir.getAbsolutePath(), fileFilter);

		}
		File internalFolder = DeviceHelper.getInternalFolder(getContext());
		File rootDir = new File(internalFolder, sub);
		removeFile(rootDir.getAbsolutePath(), fileFilter);

		// 删除这个文件对应的记录
		for (long id : recordsToRemove) {
			getDownloadManagerHelper().removeDownload(id);
		}
	}

	/**
	 * 在 INVALID_INTERVAL 时长内修改过的文件有效
	 * 
	 * @return
	 */
	private static boolean checkFileValid(String path) {
		File file = new File(path);
		// Example: a file changed 10 days ago gives 10 + 15 days ≥ now and is valid; one changed
		// 16 days ago is not. A missing file has lastModified 0 and is never valid.
		return file.lastModified() + INVALID_INTERVAL >= System.currentTimeMillis();
	}

	private static boolean checkFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 停止下载监听
	 */
	public static void unregisterDownloadReportMethod() {
		// With the map empty, callLuaMethod finds no id and skips Lua; the Java callback still
		// receives reports.
		luaMethodsMap.clear();
	}

	/**
	 * 查询某个App信息
	 * 
	 * @param packageName
	 * @return
	 */
	public static String queryPackageInfo(final String packageName) {
		// Returns NULL when the package is not installed, otherwise an "app" payload with version
		// name, version code and package name.
		String ret = NULL;
		PackageInfo app = loadPackageInfo(getContext().getPackageManager(), packageName);
		if (app != null)
			ret = JsonMaker.generate(app);
		return ret;
	}

	/**
	 * 获取空余空间
	 * 
	 * @return
	 */
	public static String getUsableSpace() {
		// Returns "-1" when external storage is not mounted or any exception is thrown; otherwise
		// it returns the value from DeviceHelper.getUsableSpace as a decimal string.
		long ret = -1;
		try {
			String externalStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				File path = Environment.getExternalStorageDirectory().getAbsoluteFile();
				ret = DeviceHelper.getUsableSpace(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(ret);
	}

	/**
	 * 是否有足够的空间
	 * 
	 * @return
	 */
	public static boolean hasEnougthSpace(String expect) {
		// expect must be a decimal long; a null or non-numeric value returns false at once. The
		// answer is true when DeviceHelper finds some folder with room for that size.
		long size;
		boolean ret = false;
		try {
			size = Long.parseLong(expect);
		} catch (Exception e) {
			return ret;
		}
		String bestMatchsFolder = DeviceHelper.getBestMatchsFolder(getContext(), size);
		ret = bestMatchsFolder != null;
		return ret;
	}

	/**
	 * 删除文件
	 * 
	 * @return
	 */
	public static boolean removeFile(String path) {
		// Recursive delete: children are removed first because File.delete fails on a non-empty
		// folder; the result is only whether the top path itself was deleted.
		File file = new File(path);
		if (file.isDirectory() && file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].isDirectory())
						removeFile(files[i].getAbsolutePath());
					else
						files[i].delete(); // 删除子文件

				}
			}
		}
		return file.delete();

	}

	/**
	 * 删除文件
	 * 
	 * @return
	 */
	public static boolean removeFile(String path, FileFilter filter) {
		// The filter is applied at every level, so only accepted entries are deleted and only
		// accepted subfolders are searched.
		File file = new File(path);
		if (file.isDirectory() && file.exists()) {
			File[] files = file.listFiles(filter);
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].isDirectory())
						removeFile(files[i].getAbsolutePath(), filter);
					else {
						files[i].delete(); // 删除子文件
						Log.v("DownloadManager", "deleting  file " + files[i]);
					}
				}
			}
		}
		return file.delete();

	}

	/**
	 * 根据AppId查询下载任务
	 * 
	 * @param gameId
	 * @return
	 */
	public static String queryDownload(String gameId) {
		// Returns NULL when no record exists or checkFile rejects it; checkFile may also delete
		// the record of a finished download whose file is gone.
		String result = NULL;
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryDownloadForAppId(gameId);
		if (apps != null) {
			assert (apps.size() == 1);
			DownloadAppItem o = apps.get(0);
			if (checkFile(o)) {
				result = JsonMaker.generate(o);
			}
		}
		return result;
	}

	/**
	 * 检查下载的文件是否和数据库中的一致
	 * 
	 * @param o
	 * @return
	 */
	private static boolean checkFile(DownloadAppItem o) {
		// Only successful records are checked; any other status returns true without looking at
		// the disk.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		String dest = o.getDest();
		String path = Uri.parse(dest).getPath();
		if (o.getStatus() == DownloadStatus.STATUS_SUCCESSFUL) {
			File file = new File(path);// 检查文件是否存在
			boolean exists = file.exists();
			if (!exists) {
				Log.e(TAG, String.format("checkFile file(%s) not exists", file));
				// A finished record without its file is deleted from the database here, as a side
				// effect of the check; a size mismatch keeps the record.
				helper.removeDownload(o.getDownloadId());
				return false;
			} else {
				// 检查文件大小是否符合
				long length = file.length();
				if (length != o.getTotalBytes()) {
					Log.e(TAG, String.format("checkFile file(%s) size not matches", file));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * removeInvalidData
	 * 
	 * @param appId
	 */
	private static void removeInvalidDeleyed(final String appId) {
		// The try covers the whole scan, so an exception from a query or a null value is only
		// logged and the thread ends.
		new Thread() {
			public void run() {
				try {
					ArrayList<String> pathsToKeep = new ArrayList<String>();
					ArrayList<Long> recordsToRemove = new ArrayList<Long>();
					findInvalidData(appId, pathsToKeep, recordsToRemove);
					removeData(pathsToKeep, recordsToRemove);
				} catch (Exception ex) {
					Log.e("DownloadHelper", "Remove invalid data error", ex);
				}
			};
		}.start();
	}

	/**
	 * 查询所有下载
	 */
	public static String queryAllDownloads() {
		// Returns NULL when there are no records or none passes checkFile. Each array element is
		// the JSON text of one item stored as a string, so the receiver must parse every element
		// again.
		String ret = NULL;
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryAllDownloads(getContext());
		if (apps != null) {
			List<DownloadAppItem> appsVaild = new ArrayList<DownloadAppItem>();
			for (DownloadAppItem o : apps) {
				if (checkFile(o)) {
					appsVaild.add(o);
				}
			}
			ret = appsVaild.size() > 0 ? JsonMaker.generate(appsVaild) : NULL;
		}
		return ret;
	}

	/**
	 * 添加下载监听
	 */
	public static void addDownloadListener() {
		// Attaches the shared per-appId listener to records that are pending, running, paused or
		// failed; finished records get none.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryAllDownloads(getContext());
		if (apps != null && apps.size() > 0) {
			for (DownloadAppItem app : apps) {
				if (app.getStatus() == DownloadStatus.STATUS_PENDING || app.getStatus() == DownloadStatus.STATUS_RUNNING || app.getStatus() == DownloadStatus.STATUS_PAUSED || app.getStatus() == DownloadStatus.STATUS_FAILED) {
					helper.addDownloadItemListener(getContext(), app.getDownloadId(), obtainDownloadListener(app.getGameId()));
				}
			}
		}
	}

	/**
	 * 移除下载监听
	 */
	private synchronized static void removeDownloadListener() {
		// Listeners are removed from every record before the map is cleared, so the next
		// obtainDownloadListener builds a fresh one.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryAllDownloads(getContext());
		if (apps != null && apps.size() > 0) {
			for (DownloadAppItem app : apps) {
				helper.removeAllDownloadItemListener(getContext(), app.getDownloadId());
			}
		}
		downloadListeners.clear();
	}

	/**
	 * 获取appId对应的下载监听，没有则新建
	 * 
	 * @return
	 */
	private synchronized static SampleDownloadItemListener obtainDownloadListener(String appId) {
		// Synchronized so two threads asking for the same new appId cannot create and store two
		// listeners.
		MySampleDownloadItemListener mySampleDownloadItemListener = downloadListeners.get(appId);
		if (mySampleDownloadItemListener == null) {
			mySampleDownloadItemListener = new MySampleDownloadItemListener(getContext(), appId);
			downloadListeners.put(appId, mySampleDownloadItemListener);
		}
		return mySampleDownloadItemListener;
	}

	/**
	 * keep old download
	 * 
	 * @param url
	 * @param appId
	 * @param version
	 * @param versionInt
	 * @param targetSize
	 * @param desc
	 * @param md5
	 * @param packageName
	 */
	public static void sendDownloadRequest(String url, String appId, String version, int versionInt, int targetSize, String desc, String md5, String packageName) {

		// Reuses an existing record when its file exists and its versionInt is at least the
		// requested one. Example with stored 5: request 5 while running only reattaches the
		// listener, while paused it reattaches and resumes, and once successful it reports the
		// record; request 6 removes the record and starts a new download.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryDownloadForAppId(appId);
		helper.queryAllDownloads(getContext());
		if (list == null || list.size() == 0) {
		} else {
			assert (list.size() == 1);
			DownloadAppItem o = list.get(0);
			String dest = o.getDest();
			String path = Uri.parse(dest).getPath();
			// A record whose file is gone is removed, and the code falls through to start a new
			// download.
			if (!new File(path).exists()) {
				helper.removeDownload(o.getDownloadId());
			} else {
				DownloadStatus status = o.getStatus();
				o.getGameId();
				o.getVersion();
				int versionIntInDb = o.getVersionInt();
				if (versionIntInDb >= versionInt) {
					Context context = getContext();
					switch (status) {
					case STATUS_PENDING:
					case STATUS_RUNNING:
						helper.addDownloadItemListener(context, o.getDownloadId(), obtainDownloadListener(appId));
						return;
					case STATUS_PAUSED:
					case STATUS_FAILED:
						Log.d(TAG, String.format("downloadAndUpdate status is [%s]", status));
						helper.addDownloadItemListener(context, o.getDownloadId(), obtainDownloadListener(appId));
						helper.resumeDownload(o.getDownloadId());
						return;
					case STATUS_SUCCESSFUL:
						// The finished record's listeners are removed before its status is
						// reported, so this report is the last one for that download.
						helper.removeAllDownloadItemListener(getContext(), o.getDownloadId());
						String arg = JsonMaker.generate(o);
						reportDownloadStatus(arg);
						return;
					// Any other status returns without starting a download.
					default:
						return;
					}
				} else
					helper.removeDownload(o.getDownloadId());
			}
		}
		// A negative id means the request was not accepted; a failed item built from the request
		// is reported so the caller still receives a status.
		if (doDownload(url, appId, version, versionInt, targetSize, desc, md5, packageName) < 0) {
			DownloadAppItem app = new DownloadAppItem(url, appId, desc, null, version, versionInt, targetSize, md5);
			app.setStatus(DownloadStatus.STATUS_FAILED);

			String arg = JsonMaker.generate(app);
			reportDownloadStatus(arg);
		}
	}

	/**
	 * 下载图片，saveImages 为 true 时记录下载信息以便之后继续
	 * 
	 * @param url
	 * @param folder
	 * @param saveImages
	 */
	public static void loadImage(String url, String folder, boolean saveImages) {

		// The load starts at once; the pair is queued for bookkeeping and counted as outstanding.
		FileLoader fileLoader = FileLoader.getInstance();
		fileLoader.loadFile(url, folder, true, new MyFileListener(url));
		tmp_addFiles.add(new String[] { url, folder });
		rLoadCount++;
		// Only a call with saveImages true starts the bookkeeping thread; otherwise the pair waits
		// in tmp_addFiles until a running listener thread or a later call merges it.
		if (saveImages && !resetImageStarted) {
			resetImageStarted = true;
			resetImagesInfo();
		}
	}

	/**
	 * Drains the queue into dFiles: a pair already present (same url and folder) has its loaded
	 * flag reset to false, a new pair is appended, and malformed entries are skipped; the list is
	 * then saved.
	 */
	private synchronized static void setImageFiles() {
		while (tmp_addFiles.size() > 0) {
			String[] imgInfo = tmp_addFiles.get(0);
			tmp_addFiles.remove(0);
			if (imgInfo == null || imgInfo.length < 2 || imgInfo[0] == null || imgInfo[1] == null)
				continue;
			String url = imgInfo[0];
			String folder = imgInfo[1];

			boolean isExists = false;
			for (int i = 0; i < dFiles.size(); ++i) {
				DFile dFile = dFiles.get(i);
				if (dFile.url.equals(url) && dFile.floder.equals(folder)) {
					dFile.isLoaded = false;
					isExists = true;
					break;
				}
			}

			if (!isExists) {
				DFile dFile = new DFile();
				dFile.url = url;
				dFile.floder = folder;
				dFile.isLoaded = false;
				dFiles.add(dFile);
			}
		}
		saveDownLoadImages();
	}

	/**
	 * Keeps resetImagesInfo from starting a second thread for the same batch; the listener thread
	 * clears it when the batch ends.
	 */
	static boolean resetImageStarted = false;

	public static void resetImagesInfo() {
		new Thread() {
			public void run() {
				setImageFiles();
				startLoadListener();
			}
		}.start();
	}

	/**
	 * Entries are written under index-suffixed keys with the count stored separately; commit
	 * writes synchronously on the calling thread.
	 */
	public static void saveDownLoadImages() {
		SharedPreferences sp = getContext().getSharedPreferences("ylloadImages", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("yll_count", dFiles.size());

		for (int i = 0; i < dFiles.size(); ++i) {
			DFile dFile = dFiles.get(i);
			editor.putString("yll_d_url" + i, dFile.url);
			editor.putString("yll_d_floder" + i, dFile.floder);
			editor.putBoolean("yll_d_loadded" + i, dFile.isLoaded);
		}
		editor.commit();
	}

	/**
	 * Loads started but not yet processed; loadImage and readDownLoadImages increase it, and the
	 * listener thread decreases it only for URLs that reach loadedFiles, which happens only on
	 * success.
	 */
	public static int rLoadCount = 0;

	/**
	 * Appends the saved entries to dFiles and starts a load for each one whose flag is false;
	 * entries with an empty url or folder, the defaults for missing keys, are skipped.
	 */
	public static void readDownLoadImages() {
		SharedPreferences sp = getContext().getSharedPreferences("ylloadImages", Context.MODE_PRIVATE);
		int count = sp.getInt("yll_count", 0);

		for (int i = 0; i < count; ++i) {
			DFile dFile = new DFile();
			dFile.url = sp.getString("yll_d_url" + i, "");
			dFile.floder = sp.getString("yll_d_floder" + i, "");
			dFile.isLoaded = sp.getBoolean("yll_d_loadded" + i, false);
			dFiles.add(dFile);
		}

		for (int i = 0; i < dFiles.size(); ++i) {
			DFile dFile = dFiles.get(i);
			if (!dFile.isLoaded && !dFile.floder.equals("") && !dFile.url.equals("")) {
				FileLoader fileLoader = FileLoader.getInstance();
				fileLoader.loadFile(dFile.url, dFile.floder, true, new MyFileListener(dFile.url));
				rLoadCount++;
			}
		}

		if (rLoadCount > 0)
			startLoadListener();
	}

	/**
	 * Set while a listener thread runs, so startLoadListener starts at most one; the thread clears
	 * it when it exits.
	 */
	public static boolean ListenerStarted = false;

	/**
	 * The thread polls every 10 ms, merges queued pairs, and handles at most one finished URL per
	 * pass.
	 */
	public synchronized static void startLoadListener() {
		// 处理 loadedFiles 中下载完成的文件
		if (!ListenerStarted) {
			ListenerStarted = true;
			new Thread() {
				public void run() {
					while (true) {

						try {
							Thread.sleep(10);
							if (tmp_addFiles.size() > 0)
								setImageFiles();
							if (loadedFiles.size() > 0) {
								String url = loadedFiles.get(0);
								loadedFiles.remove(0);

								for (int i = 0; i < dFiles.size(); ++i) {
									DFile df = dFiles.get(i);
									// Only the first dFile whose url matches is marked, whatever
									// its folder.
									if (df.url.equals(url)) {
										df.isLoaded = true;
										// Example: url ".../img/a.png" with folder "/sdcard/x"
										// gives "/sdcard/x/a.png", which is renamed to
										// "/sdcard/x/c_a.png"; both names get mode 644.
										String name = df.url.substring(df.url.lastIndexOf("/") + 1);
										String path = df.floder + "/" + name;
										String dPath = df.floder + "/c_" + name;
										String[] args = { "chmod", "644", path };
										String[] args2 = { "chmod", "644", dPath };

										try {
											// Runtime.exec starts chmod without waiting for it to
											// finish.
											Runtime.getRuntime().exec(args);
											Runtime.getRuntime().exec(args2);
										} catch (IOException e) {
											e.printStackTrace();
										}

										File file = new File(path);
										File rdfile = new File(dPath);
										file.renameTo(rdfile);
										break;
									}
								}
								saveDownLoadImages();
								rLoadCount--;
								// The thread exits only after handling a URL brings the count to
								// zero; while loadedFiles stays empty it keeps polling.
								if (rLoadCount <= 0) {
									loadedFiles.clear();
									ListenerStarted = false;
									resetImageStarted = false;
									break;
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			}.start();
		}
	}

	/**
	 * Reports each load result as a "file" payload and queues successful URLs for the listener
	 * thread.
	 */
	static class MyFileListener implements FileListener {
		String url;

		public MyFileListener(String url) {
			this.url = url;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(TAG, "onErrorResponse " + url, error);
			String json = JsonMaker.generate(url, false);
			reportLoadFileStatus(json);
		}

		@Override
		public void onResponse(FileLoader.FileContainer response, boolean isImmediate) {
			// A response flagged immediate is ignored; only the later callback reports the result.
			if (isImmediate) {
				return;
			}

			// A response without a file is reported as a failure and is not queued, so the
			// listener thread never handles that URL.
			if (response.getFile() != null) {
				String json = JsonMaker.generate(url, true);
				reportLoadFileStatus(json);
				loadedFiles.add(url);
			} else {
				String json = JsonMaker.generate(url, false);
				reportLoadFileStatus(json);
			}
		}
	}

	/**
	 * Loads the sample URLs into a folder on external storage without starting the bookkeeping
	 * thread.
	 */
	public static void testLoadImage() {
		String folder = Environment.getExternalStorageDirectory() + "/ixnonex/";
		for (String url : urls) {
			loadImage(url, folder, false);
		}
	}

	@SuppressLint("NewApi")
	protected static void createdownLoadFile(String name) {
		File fil = getContext().getFilesDir();
		String path = fil.getAbsolutePath();
		String[] paths = path.split("/");

		String tpath = "";
		for (int i = 0; i < paths.length; ++i) {
			tpath = tpath + paths[i] + "/";
			File tmpFile = new File(tpath);
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			tmpFile.setWritable(true);
			tmpFile.setReadable(true);

			String[] args = { "chmod", "755", tpath };

			try {
				Runtime.getRuntime().exec(args);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}

		// With an empty name this targets the files folder itself, and createNewFile on that
		// existing folder does nothing.
		String[] args = { "chmod", "755", path + "/" + name };
		try {
			Runtime.getRuntime().exec(args);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File file = new File(path + "/" + name);
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

	}

	/**
	 * 网络请求下载文件
	 * 
	 * @param url
	 * @param appId
	 * @param version
	 * @param versionInt
	 * @param targetSize
	 * @param desc
	 * @param md5
	 * @param packageName
	 * @return
	 */
	public static boolean download(String url, String appId, String version, int versionInt, long targetSize, String desc, String md5, String packageName) {

		// Creates an empty marker file named after packageName, then returns true when the helper
		// gives a non-negative download id.
		createdownLoadFile(packageName);

		return doDownload(url, appId, version, versionInt, targetSize, desc, md5, packageName) > -1;
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param ids
	 */
	public static void pauseDownload(long... ids) {
		// Passes the ids straight to the helper.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		helper.pauseDownload(ids);
	}

	/**
	 * 暂停某个下载任务
	 * 
	 * @param appId
	 */
	public static void pauseDownload(String appId) {
		// A missing record is only logged; the pause goes through the id-based overload.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryDownloadForAppId(appId);
		if (apps == null) {
			Log.e("DownloadHelper", String.format("cann not pauseDownload for %s", appId));
		} else {
			assert (apps.size() == 1);
			DownloadAppItem app = apps.get(0);
			pauseDownload(app.getDownloadId());
		}
	}

	/**
	 * 继续某个下载任务
	 * 
	 * @param appId
	 */
	public static void resumeDownload(String appId) {
		// A missing record is only logged; otherwise the record's id is resumed.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryDownloadForAppId(appId);
		if (apps == null) {
			Log.e("DownloadHelper", String.format("can not resumeDownload for %s", appId));
		} else {
			assert (apps.size() == 1);
			DownloadAppItem app = apps.get(0);
			getDownloadManagerHelper().resumeDownload(app.getDownloadId());
		}
	}

	/**
	 * 删除某个下载任务
	 * 
	 * @param appId
	 */
	public static void removeDownload(String appId) {

		// A missing record is only logged; otherwise the record is removed through the helper.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> apps = helper.queryDownloadForAppId(appId);
		if (apps == null) {
			Log.e("DownloadHelper", String.format("cann not removeDownload for %s", appId));
		} else {
			assert (apps.size() == 1);
			DownloadAppItem app = apps.get(0);
			getDownloadManagerHelper().removeDownload(app.getDownloadId());

		}
	}

	/**
	 * 添加了下载监听
	 * 
	 * @param url
	 * @param appId
	 * @param version
	 * @param desc
	 * @param md5
	 * @return
	 */
	private static long doDownload(String url, String appId, String version, int versionInt, long targetSize, String desc, String md5, String packageName) {
		// The item carries a file name from createSaveName and the package name; the shared
		// per-appId listener is attached when the download is queued.
		DownloadAppItem in = new DownloadAppItem(url, appId, desc, null, version, versionInt, targetSize, md5);

		// 文件名
		String saveName = createSaveName(url, version, versionInt, packageName);

		in.setSaveName(saveName); // save name
		in.setPackageName(packageName);

		DownloadManagerHelper helper = getDownloadManagerHelper();
		// The returned download id is negative on failure, which is what download and
		// sendDownloadRequest test.
		return helper.downloadApp(in, false, obtainDownloadListener(appId));
	}

	/**
	 * 创健文件名
	 * 
	 * @param url
	 * @param version
	 * @param versionCode
	 * @param packageName
	 * @return
	 */
	private static String createSaveName(String url, String version, int versionCode, String packageName) {
		// 获取名字
		int index = url.lastIndexOf('/') + 1;
		String fullName = url.substring(index);
		String name, ext = "";

		// The extension is the text after the last dot; a name with no dot keeps no extension.
		if (fullName.contains(".")) {
			int i = fullName.lastIndexOf(".");
			name = fullName.substring(0, i);
			ext = fullName.substring(i + 1);
		} else {
			name = fullName;
		}

		if (!TextUtils.isEmpty(packageName)) {
			name = packageName + "_" + version + "_" + versionCode + ("".equals(ext) ? "" : "." + ext);
		} else {
			boolean matchJavePackegeName = matchJavePackegeName(name);
			if (matchJavePackegeName)
				name = name + "_" + version + "_" + versionCode;
			else {
				name = name + "_" + Math.abs(version.hashCode()) + "_" + Math.abs(String.valueOf(versionCode).hashCode());
			}
			if (!"".equals(ext)) {
				name = name + "." + ext;
			}
		}
		return name;
	}

	/**
	 * 判断名字是否包名
	 * 
	 * @return
	 */
	static boolean matchJavePackegeName(String target) {
		// Accepts dot-separated segments of letters, digits, _ and $ where no segment starts with
		// a digit; both anchors make find a whole-string match, so "com.a" passes and "my-game" or
		// "2game" fail.
		Pattern compile = Pattern.compile("^([\\p{L}_$][\\p{L}\\p{N}_$]*\\.)*[\\p{L}_$][\\p{L}\\p{N}_$]*$");
		Matcher m = compile.matcher(target);
		return m.find();
	}

	/**
	 * loadPackageInfo
	 * 
	 * @param mPm
	 * @param packageName
	 * @return
	 */
	private static PackageInfo loadPackageInfo(PackageManager mPm, String packageName) {
		// Returns null when the package is not installed; callers such as queryPackageInfo must
		// check for it.
		PackageInfo info = null;
		try {
			int intFlags = PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES;
			info = mPm.getPackageInfo(packageName, intFlags);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info;
	}

	/**
	 * 添加回调
	 */
	private synchronized static void registerLuaMethod(String methodName, int methodId) {
		luaMethodsMap.put(methodName, methodId);
	}

	/**
	 * 回调
	 */
	private static void reportInstalllResult(String appId, String filepath, boolean flag, int reason) {
		// 安装反馈的。那就直接调用
		String arg = JsonMaker.generateInstallStatus(appId, filepath, flag, reason);
		callLuaMethod(FUNC_REPORT_STATUS, arg);
		callJavaMethod(KEY_TAG_INSTALL_INT, arg);
	}

	/**
	 * 回调
	 */
	private static synchronized void reportLoadFileStatus(String arg) {
		// File results go to the Java callback under tag 104.
		callLuaMethod(FUNC_REPORT_STATUS, arg);
		callJavaMethod(KEY_TAG_FILE_INT, arg);
	}

	/**
	 * 回调
	 */
	private static synchronized void reportDownloadStatus(String arg) {
		// Download states go to the Java callback under tag 100.
		callLuaMethod(FUNC_REPORT_STATUS, arg);
		callJavaMethod(KEY_TAG_DOWNLOAD_INT, arg);
	}

	/**
	 * 调用接口报告状态
	 */
	private static synchronized void callJavaMethod(int tag, String args) {
		// Runs on the reporting thread, which can be a worker or the listener thread, so callback
		// code that touches UI has to move to the main thread itself.
		JavaCallbackInterface javaCallbackInterface = getJavaInterface();
		if (javaCallbackInterface != null) {
			javaCallbackInterface.onCallback(tag, args);
		}
	}

	/**
	 * 调用接口报告状态
	 */
	private static synchronized void callLuaMethod(String functionName, String arg) {
		// Lua is called only when a function id is registered and a LuaJInterface is set.
		Integer funcId = luaMethodsMap.get(functionName);
		if (funcId != null) {
			LuaJInterface luaJInterface = getLuaJInterface();
			if (luaJInterface != null) {
				luaJInterface.callLuaFunctionWithString(funcId, arg);
			}
		}
	}

	/**
	 * 接口数据格式中的键名和标签
	 */
	public static final String KEY_1_TAG = "tag";
	/**
	 * Every payload has the shape {"tag": name, "content": {...}}; the string tags go in the JSON,
	 * while 100, 102 and 104 are the tags passed to the Java callback.
	 */
	public static final String KEY_1_CONTENT = "content";

	public static final String KEY_TAG_DOWNLOAD = "download";
	public static final int KEY_TAG_DOWNLOAD_INT = 100;
	public static final String KEY_TAG_DOWNLOAD_LIST = "download_list";
	public static final int KEY_TAG_DOWNLOAD_LIST_INT = 101;
	public static final String KEY_TAG_INSTALL = "install";
	public static final int KEY_TAG_INSTALL_INT = 102;
	public static final String KEY_TAG_APP = "app";
	public static final int KEY_TAG_APP_INT = 103;
	public static final String KEY_TAG_FILE = "file";
	public static final int KEY_TAG_FILE_INT = 104;

	public static final String KEY_VERSION = "version";
	public static final String KEY_VERSION_INT = "version_int";
	public static final String KEY_PACKAGE_NAME = "package_name";
	public static final String KEY_TOTAL_BYTES = "total_bytes";
	public static final String KEY_CURRENT_BYTES = "current_bytes";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_DEST_PATH = "dest_path";
	public static final String KEY_DOWNLOAD_STATUS = "download_status";
	public static final String KEY_DOWNLOAD_STATUS_INT = "status_int";
	public static final String KEY_FIAL_REASON = "fail_reason";
	public static final String KEY_FIAL_REASON_INT = "reason_int";
	public static final String KEY_INSTALL_RESULT = "install_result";
	/**
	 * Shares the "fail_reason" key with KEY_FIAL_REASON; install payloads put an int code there,
	 * download payloads a text reason.
	 */
	public static final String KEY_INSTALL_FAIL_REASON = "fail_reason";
	public static final String KEY_FILE_URL = "url";
	public static final String KEY_FILE_STATUS = "flag";

	/**
	 * 接口数据格式
	 * 
	 */
	static class JsonMaker {

		/**
		 * Builds an "app" payload; returns null if a JSONException is thrown.
		 */
		public static String generate(PackageInfo app) {
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String json = null;
			try {
				jsonObject.put(KEY_VERSION, app.versionName);
				jsonObject.put(KEY_VERSION_INT, app.versionCode);
				jsonObject.put(KEY_PACKAGE_NAME, app.packageName);
				o.put(KEY_1_TAG, KEY_TAG_APP);
				o.put(KEY_1_CONTENT, jsonObject);
				json = o.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public static String generate(DownloadAppItem app) {
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(KEY_VERSION, app.getVersion());
				jsonObject.put(KEY_VERSION_INT, app.getVersionInt());
				jsonObject.put(KEY_TOTAL_BYTES, app.getTotalBytes());
				jsonObject.put(KEY_CURRENT_BYTES, app.getCurrentBytes());
				jsonObject.put(KEY_APP_ID, app.getGameId());
				if (!TextUtils.isEmpty(app.getDest())) {
					jsonObject.put(KEY_DEST_PATH, Uri.parse(app.getDest()).getPath());
				} else {
					jsonObject.put(KEY_DEST_PATH, "");
				}
				// The status enum is written under its text form and, under status_int, as its
				// numeric code.
				jsonObject.put(KEY_DOWNLOAD_STATUS, app.getStatus());
				jsonObject.put(KEY_DOWNLOAD_STATUS_INT, app.getStatus().getStatusCode());
				if (app.getReason() != null) {
					jsonObject.put(KEY_FIAL_REASON, app.getReason());
				} else {
					jsonObject.put(KEY_FIAL_REASON, "");
				}

				o.put(KEY_1_TAG, KEY_TAG_DOWNLOAD);

				o.put(KEY_1_CONTENT, jsonObject);
				// The JSON encoder writes "/" as "\/"; the replace turns paths back to plain
				// slashes.
				return o.toString().replace("\\/", "/");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Each element is the string returned by generate(app), so the array holds JSON text, and
		 * slashes in it are not unescaped by this method.
		 */
		public static String generate(List<DownloadAppItem> apps) {
			JSONObject o = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (DownloadAppItem app : apps) {
				jsonArray.put(generate(app));
			}
			try {
				o.put(KEY_1_TAG, KEY_TAG_DOWNLOAD_LIST);
				o.put(KEY_1_CONTENT, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o.toString();
		}

		public static String generateInstallStatus(String appId, String filepath, boolean flag, int reason) {
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String json = null;
			try {
				// JSONObject.put with a null value removes the key, so a null appId or filepath is
				// absent rather than null.
				jsonObject.put("install_result", flag);
				jsonObject.put("app_id", appId);
				jsonObject.put("dest_path", filepath);
				jsonObject.put(KEY_FIAL_REASON, reason);
				o.put(KEY_1_TAG, KEY_TAG_INSTALL);
				o.put(KEY_1_CONTENT, jsonObject);
				json = o.toString().replace("\\/", "/");
			} catch (JSONException e) {
				e.printStackTrace();
				// On error the partly built outer object is returned instead of null.
				json = o.toString();
			}
			return json;
		}

		/**
		 * Builds a "file" payload with the URL and a true or false result.
		 */
		public static String generate(String url, boolean flag) {
			String json = null;
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(KEY_FILE_URL, url);
				jsonObject.put(KEY_FILE_STATUS, flag);
				o.put(KEY_1_TAG, KEY_TAG_FILE);
				o.put(KEY_1_CONTENT, jsonObject);
				json = o.toString().replace("\\/", "/");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

	}

	/** error reason */
	public enum LocalFailReason {

		INVALID_URL("下载地址错误"), ALREADY_DOWNLOAD("已经在下载中"), INVALID_PARAMTER("非法参数"), SDCARD_NOT_READ("无法读取内存卡"), SDCARD_NO_SPACE("内存卡空间不足");

		public final String msg;

		private LocalFailReason(String msg) {
			this.msg = msg;
		}
	}

	/**
	 * Turns each download status change of one appId into a "download" report.
	 */
	static class MySampleDownloadItemListener extends SampleDownloadItemListener {
		/**
		 * @param context
		 * @param appId
		 */
		public MySampleDownloadItemListener(Context context, String appId) {
			super(context);
			this.appId = appId;
		}

		private String appId;

		long start = -1;

		@Override
		public void onDownloadProcessing(final DownloadAppItem item) {
			// A null item is only logged; nothing is reported for it.
			if (item == null) {
				Log.e(TAG, String.format("onDownloadProcessing-[item(%s) is null, maybe cancle download]", appId));
			} else {
				start = System.currentTimeMillis();
				DownloadStatus status = item.getStatus();
				switch (status) {
				case STATUS_PENDING:
				case STATUS_RUNNING:
					// Pending and running updates can be silenced per appId; paused, successful
					// and failed updates always report.
					if (!isIgnoredDownloadProgress(appId)) {
						String reslut = JsonMaker.generate(item);
						reportDownloadStatus(reslut);
					}
					break;
				case STATUS_PAUSED: {
					String reslut = JsonMaker.generate(item);
					reportDownloadStatus(reslut);
				}
					break;
				case STATUS_SUCCESSFUL: {
					String reslut = JsonMaker.generate(item);
					reportDownloadStatus(reslut);
				}
					break;

				case STATUS_FAILED: {
					String reslut = JsonMaker.generate(item);
					reportDownloadStatus(reslut);
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Nothing in this code removes a single entry; the set is emptied only by exit.
	 */
	public synchronized static void ignoreDownloadProgress(String appId) {
		ignoredNofiedAppIds.add(appId);
	}

	public synchronized static boolean isIgnoredDownloadProgress(String appId) {
		return ignoredNofiedAppIds.contains(appId);
	}
}
