/*
 * Starts background requests. The plain form runs GSRequest on the caller's callback directly. The
 * context form shows a GSActivity's progress dialog first and wraps the callback, so the dialog is
 * hidden before a result or failure is forwarded. startVolleyRequst hands the callback to
 * VolleyRequest instead.
 */
package com.gs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class GSRequestTool {

	public static void startRequest(final Context context,
			final GSRequestInterface face) {
		// Toasts are off here, so the final network error is delivered only while the callback
		// reports runnable.
		startRequest(context, face, false);
	}

	/**
	 * No dialog and no wrapper; GSRequest keeps its default toast setting of true.
	 */
	public static void startRequest(final GSRequestInterface face) {
		GSRequest request = new GSRequest();
		request.execute(face);
	}

	/**
	 * 使用volley请求服务器
	 * 
	 * @param activity
	 * @param face
	 */
	public static void startVolleyRequst(Activity activity,
			GSRequestInterface face) {
		VolleyRequest requst = new VolleyRequest(activity, face);
		requst.requstJSON();
	}

	public static void startRequest(final Context context,
			final GSRequestInterface face, boolean enableToast) {
		GSRequest request = new GSRequest();
		request.setEnableToast(enableToast);

		if (context instanceof GSActivity) {
			GSActivity mActivity = (GSActivity) context;
			ProgressDialog dg = mActivity.getProgressDialog();
			// The dialog is shown only while the activity is not finishing, and exceptions from
			// show() are ignored.
			if (dg != null && !dg.isShowing() && !mActivity.isFinishing()) {
				try {
					dg.show();
				} catch (Exception e) {
				}
			}
			dg.setContentView(new ProgressBar(context));

		}

		// The wrapper forwards each call to face, first hiding the dialog on finish and on failure
		// when the context is a GSActivity.
		request.execute(new GSRequestInterface() {

			@Override
			public String onRequestStart() {

				return face.onRequestStart();

			}

			@Override
			public void onRequestFinish(Object result) {
				if (context instanceof GSActivity) {
					GSActivity mActivity = (GSActivity) context;
					ProgressDialog dg = mActivity.getProgressDialog();
					dg.hide();
				}
				face.onRequestFinish(result);
			}

			@Override
			public void onRequestFailed(String message) {
				if (context instanceof GSActivity) {
					GSActivity mActivity = (GSActivity) context;
					ProgressDialog dg = mActivity.getProgressDialog();
					if (dg != null && dg.isShowing()) {
						mActivity.getProgressDialog().hide();
					}

				}
				face.onRequestFailed(message);
			}

			@Override
			public boolean getActivityRunnable() {

				return face.getActivityRunnable();
			}
		});
	}

}
