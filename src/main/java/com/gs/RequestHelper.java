package com.gs;

import com.cq.utils.PrintUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestHelper {

	/**
	 * GET 请求, 返回内容, 失败时返回 ""
	 */
	public static String getRequest(String url) {
		// getURL has already logged a failed connect, so a null stream only turns into "" here.
		InputStream is = getURL(url);
		if (is == null) {
			return "";
		}
		try {
			return read(is);
		} catch (IOException e) {
			PrintUtils.e("请求失败==>" + url + " " + e);
			return "";
		}
	}

	/**
	 * 读完输入流, 按 UTF-8 返回内容
	 */
	public static String read(InputStream is) throws IOException {
		// The whole body is buffered before decoding, so a multi-byte UTF-8 character split across
		// two reads still decodes whole.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closed on both paths, so a read that throws still releases the connection's stream.
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * 打开地址的输入流, 失败时返回 null
	 */
	public static InputStream getURL(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Utils.connectTimeout);
			// The same limit bounds each read, so a server that stalls mid-body ends in
			// IOException instead of hanging.
			conn.setReadTimeout(Utils.connectTimeout);
			return conn.getInputStream();
		} catch (IOException e) {
			PrintUtils.e("请求失败==>" + url + " " + e);
			return null;
		}
	}
}
