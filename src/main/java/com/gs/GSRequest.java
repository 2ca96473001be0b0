/*
 * Runs one request through AsyncTask. doInBackground asks the callback for a URL and fetches it
 * with RequestHelper, and onPostExecute parses the reply as JSON on the main thread. A reply with
 * code 0 goes to onRequestFinish with its "data" value, and any other code goes to onRequestFailed
 * with its "message". Unparseable or message-less replies end in a generic network error.
 * getActivityRunnable gates each delivery, except that final error, which mEnableToast can also
 * let through.
 */
package com.gs;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GSRequest extends AsyncTask<GSRequestInterface, String, String> {
	private static final String TAG = "GSRequest";
	private GSRequestInterface mInterface = null;
	private boolean mEnableToast = true;

	public GSRequest() {

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setEnableToast(boolean able) {
		this.mEnableToast = able;
	}

	@Override
	protected String doInBackground(GSRequestInterface... params) {
		// Only the first callback is used; it is kept so onPostExecute can reach it later on the
		// main thread.
		mInterface = params[0];
		String url = mInterface.onRequestStart();
		return RequestHelper.getRequest(url);
	}

	@Override
	protected void onPostExecute(String result) {
		if (mInterface != null) {
			try {
				// Text that is not a JSON object throws here and drops to the generic network
				// error below.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					Log.d("leshi1111", result);
					if (jsonObject.has("code")) {

						// -1 marks a non-integer code, so such replies take the failure branch.
						int code = -1;
						try {
							code = jsonObject.getInt("code");
						} catch (JSONException e) {
						}
						if (code == 0) {
							// success
							try {
								if (mInterface.getActivityRunnable()) {
									mInterface
											.onRequestFinish(jsonObject
													.get("data"));
								}
							} catch (JSONException e) {
							}
							// Code 0 returns here even when nothing was delivered, for example
							// when "data" is missing or the callback is not runnable.
							return;
						} else {
							// failed
							try {
								// If not runnable, this falls through to the block below, which
								// checks again and then reaches the network error.
								if (mInterface.getActivityRunnable()) {
									mInterface
											.onRequestFailed(jsonObject
													.getString("message"));
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
						}
					}
					// Reached for replies with no "code" key; a missing "message" is swallowed and
					// leads to the network error.
					try {
						if (mInterface.getActivityRunnable()) {
							Log.d("leshi44444", result);
							mInterface.onRequestFailed(jsonObject
									.getString("message"));
							return;
						}
					} catch (JSONException e) {
					}
				}
			} catch (JSONException e) {

			}
			// With toasts enabled, the network error is delivered even when the callback reports
			// its activity gone.
			if (mEnableToast || mInterface.getActivityRunnable()) {
				mInterface.onRequestFailed("网络错误");
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled(String s) {
		super.onCancelled(s);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
