package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.webkit.WebView;

import com.cq.video.WebViewFee;

import org.BrineTo.ExitApp;
import org.cocos2dx.gugudoudizhu.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game's utilities for Lua.
 */
public class UtilitiesTest extends GameTest {

	@Test
	public void copyToClipboardPutsTheText() {
		AppActivity.copyToClipboard("房间号 8848");
		// Lets work posted to the main looper run before the clipboard is read.
		idle();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("房间号 8848", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void isWifiAnswersForWifiAndForMobile() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's connectivity shadow decides which network is active; isWifi answers from
		// its type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(AppActivity.isWifi());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(AppActivity.isWifi());
	}

	@Test
	public void openAndroidWebViewShowsThePage() {
		// Robolectric's WebView records the URL without fetching it, so the check is only on what
		// was loaded.
		AppActivity.openAndroidWebView(server.url() + "pay/alipay/web");
		WebViewFee page = opened(WebViewFee.class);
		WebView webView = (WebView) page.findViewById(R.id.webview);
		assertEquals(server.url() + "pay/alipay/web", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void goBackMySelfBringsTheGameBack() {
		AppActivity.GoBackMySelf();
		// Read without idling: the game is started before GoBackMySelf returns.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void exitAppEndsTheProcess() {
		ExitApp.execute();
		idle();
		// Robolectric records the kill rather than ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
