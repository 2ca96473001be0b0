package com.cq.tvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cq.activitynew.NewLoginActivity;
import com.gs.GSPreferenceTool;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The account calls Lua makes without a screen: direct login, partner logins, change account. */
public class LuaAccountCallsTest extends GameTest {

	@Test
	public void directLoginAndRefusal() {
		server.addAccount("13900000001", "123456", 80);
		initSdk();
		AppActivity.AccountLogin("13900000001", "123456");
		assertTrue(heard("OnLoginCallBack(").matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|13900000001\\|1\\|0\\)"));
		AppActivity.AccountLogin("13900000001", "654321");
		heard("OnLoginFailedCallBack(");
	}

	@Test
	public void partnerLogins() {
		initSdk();
		AppActivity.AccountLogin_Fengxing();
		String fengxing = heard("OnLoginCallBack(");
		assertTrue(fengxing, fengxing.matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|风行登录\\|3\\|\\)"));
		// Cleared so the next heard can only match the HaiXin login.
		ShadowLog.clear();
		AppActivity.AccountLogin_HaiXin();
		String haixin = heard("OnLoginCallBack(");
		assertTrue(haixin, haixin.matches("OnLoginCallBack\\(\\d+\\|.*\\|5\\|0\\)"));
		// The leading field, the user id, must differ between the two partner logins.
		assertTrue(!haixin.split("\\|")[0].equals(fengxing.split("\\|")[0]));
	}

	@Test
	public void changeAccountForgetsTheSavedLoginAndOpensTheLoginScreen() {
		server.addAccount("13900000002", "123456", 0);
		// Saved credentials make init log in by itself before ChangeAccount runs.
		GSPreferenceTool.putString(activity, "accounttype", "account");
		GSPreferenceTool.putString(activity, "account", "13900000002");
		GSPreferenceTool.putString(activity, "password", "123456");
		initSdk();
		heard("OnLoginCallBack(");
		AppActivity.ChangeAccount();
		opened(NewLoginActivity.class);
		// accounttype is reset to "", and the password is gone, so its default 123 comes back.
		assertEquals("", GSPreferenceTool.getString(activity, "accounttype", "游客"));
		assertEquals("123", GSPreferenceTool.getString(activity, "password", "123"));
	}
}
