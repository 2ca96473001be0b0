/*
 * Holds shared static settings: a socket address on port 8087 and a connect timeout of 10000.
 */
package com.gs;

import java.net.InetSocketAddress;

public class Utils {
	public static InetSocketAddress socksaddr = new InetSocketAddress("203.0.113.10", 8087);
	//连接超时时间
	public static int  connectTimeout = 10000;
}
