/*
 * Callbacks for the Volley path, one per result kind: JSON object, bitmap or plain text.
 */
package com.gs;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface GSVolleyInterface {
	
	/**
	 * 请求到JSON数据
	 */
	public void getJSONObject(JSONObject obj);
	
	
	/**
	 * 请求到图片
	 */
	public void getBitmap(Bitmap bitmap);
	
	public void getString(String obj);
}
