/*
 * Reads values from the application's manifest meta-data and returns the pay-channel entry as a
 * string, using "0" when it is absent.
 */
package com.cq.Wechat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixnonex.tvpay.Constants;

public class ConfigHelper {
	private final static String TAG="ConfigHelper";
	private static Constants.PayChannel payChannel=null;
	/**
	 * 获取manifest.xml文件中的渠道信息-支付渠道信息
	 * @param ctx
	 * @return
	 */
	public static final String getPayChannel(Context ctx) {
		String res = ConfigHelper.getMetaData(ctx, "PayChannel");
		return res == null ? "0" : res.toString();
	}
	public static  String getMetaData(Context context,String key) {
		String res = null;
		try {
			ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure yields null, such as a missing meta-data bundle or a missing key whose
			// null value makes toString throw, so callers must handle null.
			res = appInfo.metaData.get(key).toString();
		} catch (Exception e) {
		}
		return res;
	}
}
