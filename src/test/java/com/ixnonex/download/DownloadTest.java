package com.ixnonex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.GameTest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The Lua scripts' calls to DownloadHelper, against a small file server. */
public class DownloadTest extends GameTest {
	/**
	 * Lua function id the reports go to. They appear in lua() as "#7(<json>)".
	 */
	private static final int REPORT = 7;
	/**
	 * 200 KiB served for every file, so each download can be compared byte for byte.
	 */
	private static final byte[] APK = new byte[200 * 1024];
	private static HttpServer files;
	/** Holds the first request for slow.apk half way until released. */
	private static CountDownLatch slow;

	@Before
	public void serveFiles() throws IOException {
		// One server for the whole class: the first test starts it and later tests reuse it.
		if (files == null) {
			// A fixed seed gives the same bytes on every run.
			new Random(20).nextBytes(APK);
			// Port 0 takes any free port. url() reads the real one back.
			files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A thread pool, so a held slow.apk request does not block other files.
			files.setExecutor(Executors.newCachedThreadPool());
			files.createContext("/", DownloadTest::serve);
			files.start();
		}
		DownloadHelper.registerDownloadReportMethod(REPORT);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("missing.apk")) {
			// -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, APK.length);
			OutputStream out = exchange.getResponseBody();
			try {
				// Stalls only while the latch is held. After countDown, the resumed request gets
				// the whole file at once.
				if (path.endsWith("slow.apk") && slow.getCount() > 0) {
					out.write(APK, 0, APK.length / 2);
					out.flush();
					// Bounded, so a stuck test still ends the exchange.
					slow.await(20, TimeUnit.SECONDS);
					out.write(APK, APK.length / 2, APK.length - APK.length / 2);
				} else {
					out.write(APK);
				}
			} catch (IOException | InterruptedException e) {
				// the app let go of it
			}
		}
		// Closed on every path, including a 404 and a client that went away mid-body.
		exchange.close();
	}

	private static String url(String name) {
		return "http://127.0.0.1:" + files.getAddress().getPort() + "/files/" + name;
	}

	private static void send(String appId, String name) {
		DownloadHelper.sendDownloadRequest(url(name), appId, "1.0", 1, APK.length, "斗地主", "", "com.example." + appId);
	}

	private static JSONObject content(String json) {
		try {
			return new JSONObject(json).getJSONObject("content");
		} catch (JSONException e) {
			throw new AssertionError(json, e);
		}
	}

	/** The reports Lua heard, each report's content. */
	private List<JSONObject> reports() {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (String call : lua()) {
			// Keeps only this test's report calls and parses the json between the parentheses.
			if (call.startsWith("#" + REPORT + "("))
				ret.add(content(call.substring(call.indexOf('(') + 1, call.length() - 1)));
		}
		return ret;
	}

	/** The install reports Lua heard. */
	private List<JSONObject> installs() {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject report : reports()) {
			if (report.has("install_result"))
				ret.add(report);
		}
		return ret;
	}

	/** The download statuses Lua heard for appId, in order. */
	private List<String> statuses(String appId) {
		List<String> ret = new ArrayList<String>();
		for (JSONObject report : reports()) {
			if (appId.equals(report.optString("app_id")) && report.has("download_status"))
				ret.add(report.optString("download_status"));
		}
		return ret;
	}

	private JSONObject downloaded(String appId, String name) {
		send(appId, name);
		// Returns the stored record once Lua has heard success.
		waitFor(() -> statuses(appId).contains("STATUS_SUCCESSFUL"));
		return content(DownloadHelper.queryDownload(appId));
	}

	@Test
	public void downloadsAppsReportingEachStatus() throws Exception {
		File apk = new File(downloaded("2001", "game.apk").getString("dest_path"));
		List<String> heard = statuses("2001");
		int running = heard.indexOf("STATUS_RUNNING");
		// RUNNING must be heard before SUCCESSFUL.
		assertTrue(heard.toString(), running >= 0 && running < heard.indexOf("STATUS_SUCCESSFUL"));
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		// Asking again for a finished download adds exactly one status, SUCCESSFUL.
		send("2001", "game.apk");
		assertEquals(heard.size() + 1, statuses("2001").size());
		assertEquals("STATUS_SUCCESSFUL", statuses("2001").get(heard.size()));

		JSONArray all = new JSONObject(DownloadHelper.queryAllDownloads()).getJSONArray("content");
		List<String> appIds = new ArrayList<String>();
		for (int i = 0; i < all.length(); i++)
			appIds.add(content(all.getString(i)).getString("app_id"));
		assertTrue(appIds.toString(), appIds.contains("2001"));
		DownloadHelper.removeDownload("2001");
		// A removed id queries as "", and its file is deleted with it.
		assertEquals("", DownloadHelper.queryDownload("2001"));
		assertFalse(apk.exists());

		send("2002", "missing.apk");
		waitFor(() -> statuses("2002").contains("STATUS_FAILED"));

		// A fresh latch, so the first slow.apk request stalls at half its bytes.
		slow = new CountDownLatch(1);
		send("2003", "slow.apk");
		waitFor(() -> statuses("2003").contains("STATUS_RUNNING"));
		DownloadHelper.pauseDownload("2003");
		// The pause shows at once, both in the query and as the last status Lua heard.
		assertEquals("STATUS_PAUSED", content(DownloadHelper.queryDownload("2003")).getString("download_status"));
		assertEquals("STATUS_PAUSED", statuses("2003").get(statuses("2003").size() - 1));
		// Released before resuming, so the held request on the server side can finish.
		slow.countDown();
		DownloadHelper.resumeDownload("2003");
		waitFor(() -> statuses("2003").contains("STATUS_SUCCESSFUL"));
		// The resumed file must equal the full 200 KiB.
		assertArrayEquals(APK, Files.readAllBytes(new File(content(DownloadHelper.queryDownload("2003")).getString("dest_path")).toPath()));
	}

	private static Set<PosixFilePermission> rights(Path path) {
		try {
			return Files.getPosixFilePermissions(path);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void installsADownloadAndStartsAnInstalledApp() throws Exception {
		String apk = downloaded("2101", "install.apk").getString("dest_path");
		// installAppByAppId opens every folder above the files folder to the installer: keep those inside target/
		Path files = Files.createDirectories(Paths.get("target/download-test/files"));
		// Starts closed to others, so OTHERS_EXECUTE can only come from the install call.
		Files.setPosixFilePermissions(files, PosixFilePermissions.fromString("rwx------"));
		Context context = DownloadHelper.sContext;
		// getFilesDir points at that folder. getAbsolutePath returns the relative path, so the
		// folders opened stop inside target/.
		DownloadHelper.sContext = new ContextWrapper(context) {
			@Override
			public File getFilesDir() {
				return new File("target/download-test/files") {
					@Override
					public String getAbsolutePath() {
						return getPath();
					}
				};
			}
		};
		// pm is not on this machine: the system installer is started for the downloaded file
		DownloadHelper.installAppByAppId("2101");
		// An id with no download, expected to report INSTALL_FAILED_FILE_NOT_EXIST.
		DownloadHelper.installAppByAppId("2199");
		DownloadHelper.sContext = context;
		// Installing runs in the background. This waits until others may enter the folder.
		waitFor(() -> rights(files).contains(PosixFilePermission.OTHERS_EXECUTE));
		// Others get execute on the folder, never write.
		assertFalse(rights(files).toString(), rights(files).contains(PosixFilePermission.OTHERS_WRITE));
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(apk)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The single install report must be the one for the missing id.
		waitFor(() -> installs().size() == 1);
		JSONObject none = installs().get(0);
		assertEquals("2199", none.getString("app_id"));
		assertEquals(DownloadHelper.INSTALL_FAILED_FILE_NOT_EXIST, none.getInt("fail_reason"));

		// A package with a launcher activity, the activity startApp is expected to start.
		PackageInfo poker = new PackageInfo();
		poker.packageName = "com.example.poker";
		poker.versionName = "2.1";
		poker.versionCode = 21;
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.installPackage(poker);
		ComponentName main = new ComponentName("com.example.poker", "com.example.poker.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		JSONObject info = content(DownloadHelper.queryPackageInfo("com.example.poker"));
		assertEquals("2.1", info.getString("version"));
		assertEquals(21, info.getInt("version_int"));
		DownloadHelper.startApp("com.example.poker");
		// Lets the start run before the started activity is read.
		idle();
		assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
	}

	@Test
	public void reportsSpaceAndRemovesFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Long.parseLong(DownloadHelper.getUsableSpace()) > 0);
		assertTrue(DownloadHelper.hasEnougthSpace("1024"));
		// Long.MAX_VALUE bytes can never fit.
		assertFalse(DownloadHelper.hasEnougthSpace(String.valueOf(Long.MAX_VALUE)));

		File old = new File(activity.getCacheDir(), "old");
		new File(old, "deep").mkdirs();
		Files.write(new File(old, "deep/a.txt").toPath(), APK);
		// removeFile deletes a folder together with its nested contents.
		assertTrue(DownloadHelper.removeFile(old.getPath()));
		assertFalse(old.exists());

		File kept = new File(downloaded("2201", "kept.apk").getString("dest_path"));
		File stray = new File(kept.getParentFile(), "stray.apk");
		Files.write(stray.toPath(), APK);
		// With null, a stray file beside a recorded download is deleted while the recorded one
		// stays.
		DownloadHelper.removeInvalidFiles(null);
		waitFor(() -> !stray.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void loadsAnImageIntoAFolder() throws Exception {
		File folder = new File(activity.getCacheDir(), "images");
		DownloadHelper.loadImage(url("logo.png"), folder.getPath(), true);
		// The first report carries the url and the flag passed in.
		waitFor(() -> !reports().isEmpty());
		assertEquals(url("logo.png"), reports().get(0).getString("url"));
		assertTrue(reports().get(0).getBoolean("flag"));
		// Saved under the file name with a c_ prefix.
		File saved = new File(folder, "c_logo.png");
		waitFor(saved::exists);
		assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
		// later, several at once
		String[] names = { "bg.png", "card.png", "seat.png" };
		// Several loads in flight at once must each land in the folder.
		for (String name : names)
			DownloadHelper.loadImage(url(name), folder.getPath(), true);
		for (String name : names)
			waitFor(new File(folder, "c_" + name)::exists);
	}
}
