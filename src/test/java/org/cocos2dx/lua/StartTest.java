package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.ixnonex.download.DownloadHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;

/**
 * The game starts, the SDK initialises, a guest logs in.
 */
public class StartTest extends GameTest {

	@Test
	public void gameStartsInLandscapeWithTheScreenKeptOnAndDownloadsReady() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The download helper holds the application context once the game has started.
		assertSame(activity.getApplicationContext(), DownloadHelper.sContext);
	}

	@Test
	public void initSdkReachesLuaWithTheDeviceKnownToTheServer() {
		initSdk();
		assertEquals(AppActivity.getDeviceId_2(), server.lastDevice());
		// Asked twice, the device id must stay the same.
		assertEquals(AppActivity.getDeviceId_2(), AppActivity.getDeviceId_2());
	}

	@Test
	public void refusedInitEndsInLoginFailedAfterTheRetries() {
		// Counts only this test's requests, since the server is shared.
		int before = server.requests().size();
		server.refuse("application/init", "服务器维护中");
		try {
			AppActivity.InitSdk("1008", "safa");
			heard("OnLoginFailedCallBack(");
			List<String> requests = server.requests();
			// Four init requests: the first and three retries.
			assertEquals(4, requests.subList(before, requests.size()).stream().filter("application/init"::equals).count());
			assertTrue(lua().stream().noneMatch(call -> call.startsWith("onSDKInitSuccess(")));
		} finally {
			server.allow("application/init");
		}
	}

	@Test
	public void unreachableServerEndsInLoginFailedAfterTheRetries() throws IOException {
		// A port that was just freed, so the connection is most likely refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		AppActivity.setUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
		AppActivity.InitSdk("1008", "safa");
		heard("OnLoginFailedCallBack(");
		assertTrue(lua().stream().noneMatch(call -> call.startsWith("onSDKInitSuccess(")));
	}

	@Test
	public void guestLoginReachesLuaWithTheGuestsUid() {
		initSdk();
		AppActivity.GuestLogin();
		String call = heard("OnLoginCallBack(");
		// 1008 is the app id given to InitSdk.
		assertTrue(call, call.matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|\\|\\d+\\|0\\)"));
		String uid = call.substring("OnLoginCallBack(".length(), call.indexOf('|'));
		// A new guest starts with no gold.
		assertEquals(0, server.gold(uid));
	}
}
