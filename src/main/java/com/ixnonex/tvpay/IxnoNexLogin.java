/*
 * Callbacks that IxnoNexCommon invokes to open each login-related screen.
 */
package com.ixnonex.tvpay;

/**
 * 登录界面接口
 */
public interface IxnoNexLogin {

	void openLoging();

	void bindPhone();

	void onlybindPhone();

	void wxBinding(String state);

	void changePassword();
}
