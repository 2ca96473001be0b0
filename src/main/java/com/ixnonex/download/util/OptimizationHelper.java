/*
 * Reports device memory, storage and per-app traffic figures and stops background apps to free
 * memory. Memory is read from ActivityManager.MemoryInfo, the Runtime heap, /proc/meminfo,
 * /proc/<pid>/status and /proc/uid_stat. Apps are stopped either through the hidden
 * forceStopPackage method, reached by reflection, or through killBackgroundProcesses. killProcess
 * and killProcess2 read available memory before and after stopping every app less important than
 * visible, and return the difference. All methods are static and keep no state apart from the
 * DEBUG flag, which gates the logging.
 */
package com.ixnonex.download.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptimizationHelper {
	private static final String TAG = "OptimizationHelper";
	/**
	 * Compile-time switch: while true, every DEBUG-guarded block logs intermediate values under
	 * TAG.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Returns null when the reflective readProcLines lookup or call fails; otherwise it returns
	 * the array that call filled in for the MemTotal, MemFree, Buffers and Cached labels, in that
	 * order. The first reflective block only logs its results, and its failure is ignored.
	 */
	public static long[] getMemoryInfo() {
		long[] meminfo = null;
		try {
			Method getMemory = Class.forName("android.os.Process").getMethod(
					"getTotalMemory");
			Long totalMem = (Long) getMemory.invoke(null);

			Method getFreeMemory = Class.forName("android.os.Process")
					.getMethod("getFreeMemory");
			Long freeMem = (Long) getFreeMemory.invoke(null);

			if (DEBUG) {
				Log.d(TAG, "Process getTotalMemory(Reflect) " + totalMem);
				Log.d(TAG, "Process getFreeMemory(Reflect) " + freeMem);
			}

		} catch (Exception e) {
		}

		try {
			Method readProcLines = Class
					.forName("android.os.Process")
					.getMethod(
							"readProcLines",
							new Class[] { String.class, String[].class,
									long[].class });
			Object[] args = new Object[3];
			String[] strarray = { "MemTotal:", "MemFree:", "Buffers:", "Cached:" };
			// The array is passed by reference as the output argument, so readProcLines writes its
			// values into this same array, which is then returned.
			meminfo = new long[strarray.length];
			meminfo[0] = 30;
			meminfo[1] = -30;
			args[0] = new String("/proc/meminfo");
			args[1] = strarray;
			args[2] = meminfo;
			if (readProcLines != null)
				readProcLines.invoke(null, args);

			if (DEBUG)
				Log.d(TAG, "Process meminfo(Reflect) " + Arrays.toString(meminfo));
		} catch (Exception e) {
			meminfo = null;
		}
		return meminfo;
	}

	public static long getTotalMemory2() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// 获得数据分区的数据块总数
		long blockCount = stat.getBlockCount();
		// 获得每个数据块的大小
		long allBlockSize = stat.getBlockSize();

		// Converts data-partition bytes to whole MiB with integer division, e.g. 4096-byte blocks
		// × 1,000,000 blocks = 4,096,000,000 bytes → 4,000,000 KiB → 3906 MiB.
		return allBlockSize * blockCount / 1024 / 1024;
	}

	public static void KillApp(Context context, String pkgName) {
		try {
			ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
			// getDeclaredMethod searches only the runtime class of this ActivityManager instance.
			// Any lookup or invocation failure, including a permission error wrapped in
			// InvocationTargetException, is printed and swallowed.
			Method forceStopPackage = mActivityManager.getClass().getDeclaredMethod(
				"forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			forceStopPackage.invoke(mActivityManager, pkgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void KillApp(ActivityManager am, String pkgName) {
		try {
			Method forceStopPackage = am.getClass().getDeclaredMethod(
				"forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			forceStopPackage.invoke(am, pkgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void KillApps(Context context, List<String> pkgNames) {
		try {
			ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
			// The method is looked up once and reused for each package. Because the try surrounds
			// the whole loop, one failing invoke stops the packages that follow it.
			Method forceStopPackage = mActivityManager.getClass().getDeclaredMethod(
				"forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			for (String pkgName : pkgNames) {
				forceStopPackage.invoke(mActivityManager, pkgName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void KillApp2(ActivityManager am, String packageName) {
		try {
			// Errors are caught per package, so in KillApps2 a failure for one package does not
			// stop the others.
			am.killBackgroundProcesses(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void KillApp2(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		KillApp2(am, packageName);
	}

	public static void KillApps2(Context context, List<String> packageNames) {
		ActivityManager am = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		for (String packageName : packageNames) {
			KillApp2(am, packageName);
		}

	}

	/**
	 * Kills a process through a root shell.
	 * 
	 * @param pid
	 *            the pid of the app process
	 */
	private static void killWithSu(String pid) {
		try {
			// Starts a root shell and writes the kill command to its standard input. The shell is
			// not waited on and its exit status is not read, so the method gives no indication of
			// whether the kill succeeded.
			Process process = Runtime.getRuntime().exec(
				new String[] { "su" });
			String command = "kill -9 " + pid;
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
				process.getOutputStream()), 2048);
			try {
				bw.write(command);
				bw.newLine();
				bw.flush();
			} catch (IOException e) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param context
	 * @return the size of memory cleared
	 */
	public static long killProcess(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		// Importance values grow as a process becomes less important, so the test below selects
		// background, service, cached and empty processes.
		List<ActivityManager.RunningAppProcessInfo> infoList = mActivityManager
			.getRunningAppProcesses();
		mActivityManager.getRunningServices(100);// 取100个已开服务...

		// Snapshot taken before any kill, so the return value is afterMem − beforeMem in bytes.
		// For example, 500 MiB before and 620 MiB after returns 125,829,120. The result can be
		// zero or negative if other work uses memory in between.
		long beforeMem = getAvailMemoryInfo(context);
		if (DEBUG)
			Log.d(TAG, "Memory info at Point A : " + beforeMem);

		int count = 0;
		List<String> pros = new ArrayList<String>();
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				ActivityManager.RunningAppProcessInfo appProcessInfo = infoList.get(i);
				if (DEBUG) {
					Log.d(TAG, "process name : " + appProcessInfo.processName);
					Log.d(TAG, "importance : " + appProcessInfo.importance);
				}
				// 一般数值大于RunningAppProcessInfo.IMPORTANCE_SERVICE的进程都长时间没用或者空进程了
				// 一般数值大于RunningAppProcessInfo.IMPORTANCE_VISIBLE的进程都是非可见进程，也就是在后台运行着
				if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					// pkgList 得到该进程下运行的包名

					String[] pkgList = appProcessInfo.pkgList;

					// A package hosted by several selected processes is added once for each
					// process, and count counts these package entries, not processes.
					for (int j = 0; j < pkgList.length; j++) {
						if (DEBUG)
							Log.d(TAG, "It will be killed, package name : " + pkgList[j]);
						pros.add(pkgList[j]);
						count++;
					}

				}
			}

		}
		// Skips the reflective lookup entirely when nothing qualifies.
		if (pros.size() > 0) {
			KillApps(context, pros);
		}
		long afterMem = getAvailMemoryInfo(context);
		if (DEBUG) {
			Log.d(TAG, "Memory info at Point B : " + afterMem);
			Log.d(TAG, "Clear " + count + " process(es), release mem: "
				+ (afterMem - beforeMem));
		}
		return afterMem - beforeMem;
	}

	/**
	 * @param context
	 * @return the size of memory cleared
	 * @Des this operation need to permission &lt;uses-permission
	 *      android:name="android.permission
	 *      .KILL_BACKGROUND_PROCESSES"/&gt;
	 */
	public static long killProcess2(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infoList = mActivityManager
			.getRunningAppProcesses();
		mActivityManager.getRunningServices(100);// 取100个已开服务...

		long beforeMem = getAvailMemoryInfo(context);
		if (DEBUG)
			Log.d(TAG, "Memory info at Point A : " + beforeMem);

		int count = 0;
		List<String> pros = new ArrayList<String>();
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				ActivityManager.RunningAppProcessInfo appProcessInfo = infoList.get(i);
				if (DEBUG) {
					Log.d(TAG, "[process]: " + appProcessInfo.processName);
					Log.d(TAG, "[importance]: " + appProcessInfo.importance);
				}
				// Same selection as killProcess, but the stop goes through
				// killBackgroundProcesses, one call per package.
				if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {

					String[] pkgList = appProcessInfo.pkgList;

					for (int j = 0; j < pkgList.length; j++) {
						if (DEBUG)
							Log.e(TAG, "[package]It will be killed, package name : " + pkgList[j]);
						pros.add(pkgList[j]);
						count++;
					}

				}
			}

		}
		if (pros.size() > 0) {
			KillApps2(context, pros);
		}
		long afterMem = getAvailMemoryInfo(context);
		if (DEBUG) {
			Log.d(TAG, "Memory info at Point B : " + afterMem);
			Log.d(TAG, "Clear " + count + " process(es), release mem: "
				+ (afterMem - beforeMem));
		}

		return afterMem - beforeMem;
	}

	public static long testMemory(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);

		int memoryClass = mActivityManager.getMemoryClass();
		long maxMemory = Runtime.getRuntime().maxMemory();

		// getMemoryClass is in MiB, so it is scaled to bytes for formatting. For example, 256 →
		// 268,435,456 bytes.
		String memoryClassStr = Formatter.formatFileSize(context, memoryClass
			* 1024 * 1024);
		String maxMemoryStr = Formatter.formatFileSize(context, maxMemory);
		Log.i(TAG, "maxMemory: " + maxMemoryStr + " ; memoryClass: "
			+ memoryClassStr);

		long totalMemory = Runtime.getRuntime().totalMemory();
		String totalMemoryStr = Formatter.formatFileSize(context, totalMemory);
		Log.i(TAG, "totalMemory: " + totalMemoryStr);

		ActivityManager am = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mInfo);
		String availMemStr = Formatter.formatFileSize(context, mInfo.availMem);
		Log.i(TAG, "availMem: " + availMemStr);

		long freeMemory = Runtime.getRuntime().freeMemory();
		String freeMemoryStr = Formatter.formatFileSize(context, freeMemory);
		Log.i(TAG, "freeMemory: " + freeMemoryStr);

		long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
		String nativeHeapAllocatedSizeStr = Formatter.formatFileSize(context,
			nativeHeapAllocatedSize);
		Log.i(TAG, "NativeHeapAllocatedSize: " + nativeHeapAllocatedSizeStr);

		// Only the VM's maximum heap in bytes is returned; the other figures are logged at info
		// level regardless of DEBUG.
		return maxMemory;
	}

	/**
	 * Get ActivityManager System Service.
	 * 
	 * @param pContext
	 * @return ActivityManager
	 */
	private static ActivityManager getActivityManager(Context pContext) {
		return (ActivityManager) pContext
			.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static int getCurrentProcessUid(Context context) {
		int uid = 0;
		ActivityManager mActivityManager = getActivityManager(context);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager
			.getRunningAppProcesses();
		// Matches any process whose name contains this package name, such as "pkg:remote". The
		// last match in list order wins, and 0 is returned when none match.
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			if (appProcessInfo.processName.contains(context.getPackageName())) {
				uid = appProcessInfo.uid;
				if (DEBUG)
					Log.d(TAG, "current process uid: " + uid + " for "
						+ appProcessInfo.processName);
			}
		}
		android.os.Process.myUid();
		if (DEBUG)
			Log.d(TAG, "current process pid/uid:" + android.os.Process.myPid() + "/"
				+ android.os.Process.myUid());
		return uid;
	}

	private static int getCurrentProcessPid(Context context) {
		int pid = 0;
		ActivityManager mActivityManager = getActivityManager(context);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager
			.getRunningAppProcesses();
		// Same last-match rule as getCurrentProcessUid; 0 means no running process name contained
		// the package name.
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			if (appProcessInfo.processName.contains(context.getPackageName())) {
				pid = appProcessInfo.pid;
				if (DEBUG)
					Log.d(TAG, "current process pid: " + pid + " for "
						+ appProcessInfo.processName);
			}
		}
		if (DEBUG)
			Log.d(TAG, "current process pid/uid:" + android.os.Process.myPid() + "/"
				+ android.os.Process.myUid());
		return pid;
	}

	/**
	 * Both slots stay null on IOException, since each reader is opened before either line is read.
	 * Otherwise each slot holds the first line of the kernel's TCP receive or send counter file
	 * for the uid.
	 */
	static String[] getTraffic(Context context) throws Exception {
		String[] result = new String[2];
		int uid = getCurrentProcessUid(context);

		String rxPath = "/proc/uid_stat/" + uid + "/tcp_rcv";
		String txPath = "/proc/uid_stat/" + uid + "/tcp_snd";
		String line = null;
		try {
			FileReader fileRcv = new FileReader(rxPath);
			FileReader fileSnd = new FileReader(txPath);
			BufferedReader br1 = new BufferedReader(fileRcv);
			BufferedReader br2 = new BufferedReader(fileSnd);
			line = br1.readLine();
			result[0] = line;
			line = br2.readLine();
			result[1] = line;
			br1.close();
			br2.close();
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Returns the whole VmRSS line, e.g. "VmRSS:   12345 kB", unparsed. Returns null if the file
	 * has no such line, or "" if the file cannot be opened.
	 */
	static String getPidMemory(Context context) throws Exception {
		String result = "";
		int pid = getCurrentProcessPid(context);

		String rxPath = "/proc/" + pid + "/status";
		try {
			FileReader mReader = new FileReader(rxPath);
			BufferedReader br1 = new BufferedReader(mReader, 8192);
			// ends with null when no VmRSS line is found
			while ((result = br1.readLine()) != null) {
				if (result.indexOf("VmRSS") >= 0) {
					result = result + "";
					break;
				}
			}
			br1.close();
		} catch (IOException e) {
		}
		return result;
	}

	public static long getAvailMemoryInfo(Context context) {
		ActivityManager mActivityManager = getActivityManager(context);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mInfo);
		long freeSize1 = mInfo.availMem;

		String sysFilePath = "/proc/meminfo";
		long freeSize2 = 0;// byte

		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(
				sysFilePath));
			// The first /proc/meminfo line is skipped; the second line's value is read as MemFree.
			bufferedReader.readLine();// ignore the 1st line
			String secondLine = bufferedReader.readLine();

			// For a line like "MemFree:   204800 kB", vals[1] is "204800", giving 209,715,200
			// bytes. Any parse or read failure leaves 0.
			String[] vals = secondLine.split("\\s+");
			freeSize2 = Integer.valueOf(vals[1]).intValue() * 1024L;

			bufferedReader.close();

		} catch (Exception e) {
		}

		if (DEBUG) {
			Log.d(TAG, "availMem(API version):" + freeSize1 + " "
				+ Formatter.formatFileSize(context, freeSize1));
			Log.d(TAG, "freeMemory(file version):" + freeSize2 + " "
				+ Formatter.formatFileSize(context, freeSize2));
		}
		// The value returned is the ActivityManager figure in bytes; the /proc/meminfo figure
		// appears only in the debug log.
		return freeSize1;
	}

	@SuppressLint("NewApi")
	public static long getTotalMemoryInfo(Context context) {
		String sysFilePath = "/proc/meminfo";

		long totalSize2 = 0;
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(
				sysFilePath));
			String firstLine = bufferedReader.readLine();
			String[] vals = firstLine.split("\\s+");
			// MemTotal is in kB and is multiplied as long to avoid int overflow, e.g. 3,900,000 kB
			// → 3,993,600,000 bytes. A kB value above Integer.MAX_VALUE, or any read or parse
			// error, leaves 0.
			totalSize2 = Integer.valueOf(vals[1]).intValue() * 1024L;
			bufferedReader.close();
		} catch (Exception e) {

		}

		// The value returned always comes from /proc/meminfo, on every API level.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager mActivityManager = getActivityManager(context);
			ActivityManager.MemoryInfo MemInfo = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(MemInfo);
			if (DEBUG)
				Log.d(TAG, "totalMem(file version) " + totalSize2);
		}
		return totalSize2;
	}

	@SuppressLint("NewApi")
	private static void queryMyMemoryInfo() {
	}

	/**
	 * Get the available memory as a percentage of the total memory
	 * 
	 * @param context
	 */
	public static String getMemoryUsage(Context context) {
		// Both figures are in bytes, so their ratio is a fraction, e.g. 1,073,741,824 /
		// 4,294,967,296 = 0.25 → "25%".
		double avail_sd = Double.valueOf(getAvailMemoryInfo(context));
		double total_sd = Double.valueOf(getTotalMemoryInfo(context));

		DecimalFormat df = (DecimalFormat) NumberFormat
			.getInstance();
		// "##.##%" multiplies by 100 and keeps up to two decimals, using the default locale's
		// separator. A total of 0 makes the ratio infinite or NaN, which is printed with
		// DecimalFormat's corresponding symbol.
		df.applyPattern("##.##%");
		return df.format(avail_sd / total_sd);
	}

}
