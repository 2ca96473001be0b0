/*
 * Fetches JSON from the URL returned by the callback interface and reports the outcome back
 * through that interface. The constructor builds a Volley queue from the activity. requstJSON
 * takes the URL from onRequestStart and queues a request; because the body is null, Volley sends
 * it as a GET. A reply whose integer "code" is 0 passes its "data" to onRequestFinish, and any
 * other reply passes its "message" to onRequestFailed.
 */
package com.gs;

import android.app.Activity;
import android.util.Log;

import com.cq.utils.PrintUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest {
	private Activity mActivity;
	private RequestQueue mQueue;
	private GSRequestInterface mInterface;
	public VolleyRequest(Activity activity, GSRequestInterface gsinterface) {
		this.mActivity = activity;
		mQueue = Volley.newRequestQueue(activity);
		this.mInterface = gsinterface;
	}

	public void requstJSON() {

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mInterface.onRequestStart(), null, new Response.Listener<JSONObject>() {


			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", response.toString());
				if (mInterface != null) {
					if (response != null) {
						if (response.has("code")) {
							// Stays -1 when "code" is not an int, so such replies take the failure
							// branch.
							int code = -1;
							try {
								code = response.getInt("code");
							} catch (JSONException e1) {
							}

							if (code == 0) {
								try {
									// Nothing is delivered while the interface reports its
									// activity isn't running, and a missing "data" field also ends
									// without a callback.
									if(mInterface.getActivityRunnable()){
									mInterface.onRequestFinish(response
											.get("data"));
									}
								} catch (JSONException e) {
									
								}
							} else {
								
								if(mInterface.getActivityRunnable()) {
									try {
										mInterface.onRequestFailed(response
												.getString("message"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							try {
								if (mInterface.getActivityRunnable()) {
									mInterface.onRequestFailed(response.getString("message"));
								}
							} catch (JSONException e) {		
							}		
						}

					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				PrintUtils.e("TAG" + volleyError.getMessage() + volleyError);
				
				// Network errors skip the running-activity check that JSON replies go through.
				mInterface.onRequestFailed(volleyError.toString());
			}
			
		});
		/**
		 * 加入请求队列，自动发送请求
		 */
		mQueue.add(jsonObjectRequest);
	}
}
