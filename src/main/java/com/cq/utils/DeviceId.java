/*
 * Reports the Wi-Fi IPv4 address as dotted text.
 */
package com.cq.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceId {

	/**
	 * 本机 IP 地址
	 */
	public static String getIP(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
