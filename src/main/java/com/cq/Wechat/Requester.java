/*
 * Sends form-encoded POST requests and returns the response body as text, turning every failure
 * into an empty string after logging it.
 */
package com.cq.Wechat;

import com.cq.utils.PrintUtils;
import com.gs.RequestHelper;
import com.gs.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Requester {

	/**
	 * 表单 POST 请求, 返回内容, 失败时返回 ""
	 */
	public static String post(String url, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded as UTF-8 and joined with '&'. A null value
				// throws inside the try, so the call returns "".
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Utils.connectTimeout);
			// The same timeout value is used for both connecting and reading.
			conn.setReadTimeout(Utils.connectTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// An HTTP error status makes getInputStream throw, so that case also ends in the
			// empty-string result.
			return RequestHelper.read(conn.getInputStream());
		} catch (Exception e) {
			PrintUtils.e("请求失败==>" + url + " " + e);
			return "";
		}
	}
}
