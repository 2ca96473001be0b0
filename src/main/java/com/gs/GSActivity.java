/*
 * Base activity that lazily creates one cancelable progress dialog per screen and dismisses it on
 * destroy.
 */
package com.gs;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * SDK 界面基类, 请求时显示等待框
 */
public class GSActivity extends Activity {
	private ProgressDialog mProgressDialog;

	public ProgressDialog getProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
		}
		return mProgressDialog;
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction avoids leaking the dialog's window.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
