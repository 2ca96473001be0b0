/*
 * Bridges game calls to the SDK's login flows. Static entry points forward to IxnoNexCommon and
 * pass the single shared instance as its IxnoNexLogin callback. IxnoNexCommon later calls back
 * into that instance, whose methods open the matching login, bind, WeChat or password activity on
 * top of the current activity. Partner logins bypass IxnoNexCommon and go straight to
 * GSThirdAccount.
 */
package com.cq.tvpay;

import android.app.Activity;
import android.content.Intent;

import com.cq.activitynew.NewBindActivity;
import com.cq.activitynew.NewChatLoginActivity;
import com.cq.activitynew.NewForgetActivity;
import com.cq.activitynew.NewLoginActivity;
import com.gs.GSPreferenceTool;
import com.gs.GSThirdAccount;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnoNexLogin;

import standin.PartnerSignIn;

/**
 * 登录, 绑定, 修改密码界面的入口
 */
public class IxnoNexLoginAccount implements IxnoNexLogin {
	private static final IxnoNexLoginAccount inst = new IxnoNexLoginAccount();

	/**
	 * @param type "tourist", "account", 或第三方 "account#fengxing", "account#haixin"
	 */
	public static void openLogin(String type) {
		// The part after '#' picks the partner: "account#haixin" splits into ["account", "haixin"]
		// and reaches GSThirdAccount.getAccount, while "tourist" stays one part and goes to
		// IxnoNexCommon. "account#" also yields one part, because split drops trailing empties,
		// and is passed on unchanged.
		String[] parts = type.split("#");
		if (parts.length == 1) {
			IxnoNexCommon.getInstance().openLogin(type, inst);
			return;
		}
		Activity activity = IxnoNexCommon.getInstance().getCurrentActivity();
		String id = PartnerSignIn.userId(activity, parts[1]);
		String name = PartnerSignIn.userName(activity, parts[1]);
		// Only the fengxing branch also receives parts[0], the text before '#'.
		if (parts[1].equals("fengxing")) {
			GSThirdAccount.getAccountFengXing(id, activity, parts[0], name);
		} else {
			GSThirdAccount.getAccount(id, activity, name);
		}
	}

	public static void accountLogin(String phone, String password) {
		IxnoNexCommon.getInstance().accountLogin(phone, password);
	}

	public static void onlyopenBindPhone() {
		IxnoNexCommon.getInstance().onlyopenBindPhone(inst);
	}

	public static void openChangePassword() {
		IxnoNexCommon.getInstance().openChangePassword(inst);
	}

	public static void WxBind(String state) {
		IxnoNexCommon.getInstance().wxBind(inst, state);
	}

	/**
	 * 切换账号: 清除保存的登录信息, 打开登录界面
	 */
	public static void changeAccount(boolean openLogin, Activity activity) {
		// Stored credentials are overwritten with fixed values rather than removed. The account
		// type is cleared both on disk and in IxnoNexCommon before the optional login screen
		// opens.
		GSPreferenceTool.putString(activity, "accounttype", "");
		GSPreferenceTool.putString(activity, "account", "123");
		GSPreferenceTool.putString(activity, "password", "123");
		GSPreferenceTool.putString(activity, "unionid", "123");
		IxnoNexCommon.getInstance().setAccountType("");
		if (openLogin) {
			IxnoNexCommon.getInstance().openLogin("account", inst);
		}
	}

	private void open(Class<? extends Activity> screen, String type) {
		Activity activity = IxnoNexCommon.getInstance().getCurrentActivity();
		Intent intent = new Intent(activity, screen);
		// The "type" extra is added only when given; among the callbacks here, only wxBinding sets
		// it, always to "2".
		if (type != null) {
			intent.putExtra("type", type);
		}
		activity.startActivity(intent);
	}

	@Override
	public void openLoging() {
		open(NewLoginActivity.class, null);
	}

	@Override
	public void bindPhone() {
		open(NewBindActivity.class, null);
	}

	@Override
	public void onlybindPhone() {
		open(NewBindActivity.class, null);
	}

	@Override
	public void wxBinding(String state) {
		open(NewChatLoginActivity.class, "2");
	}

	@Override
	public void changePassword() {
		open(NewForgetActivity.class, null);
	}
}
