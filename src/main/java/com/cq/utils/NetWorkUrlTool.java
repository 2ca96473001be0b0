/*
 * Builds GET request URLs against the SDK server, always ending with the current session as the
 * last query parameter.
 */
package com.cq.utils;

import android.content.Context;

import com.ixnonex.tvpay.IxnoNexCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetWorkUrlTool {

	public static String initUrl(Context context, String path) {
		return initUrl(context, path, new HashMap<String, String>());
	}

	/**
	 * 拼接请求地址: 服务器地址 + 接口路径 + 参数 + session
	 */
	public static String initUrl(Context context, String path, Map<String, String> map) {
		// No '?' is added after path, so path must end with '?' itself: path "user/info?" with
		// {uid=5} gives base + "user/info?uid=5&session=abc".
		StringBuilder url = new StringBuilder(IxnoNexCommon.getUrl()).append(path);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
		}
		url.append("session=").append(encode(IxnoNexCommon.getInstance().getSession()));
		PrintUtils.i("请求地址==>" + url);
		return url.toString();
	}

	private static String encode(String value) {
		try {
			// Null becomes "". UTF-8 is always supported, so the catch only satisfies the checked
			// exception.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
