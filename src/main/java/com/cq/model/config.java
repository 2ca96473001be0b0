/*
 * Both addresses come from IxnoNexCommon.getUrl(). The Alipay path is appended directly, so the
 * base needs a trailing slash.
 */
package com.cq.model;

import com.ixnonex.tvpay.IxnoNexCommon;

/**
 * 服务器地址, 由游戏通过 AppActivity.setUrl 设置
 */
public class config {

	public static String getSandBoxUrl() {
		return IxnoNexCommon.getUrl();
	}

	public static String getAlipayRequestUrl() {
		return IxnoNexCommon.getUrl() + "pay/alipay/web";
	}
}
