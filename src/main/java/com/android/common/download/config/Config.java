/*
 * Holds one mutable static string, prefix, with a fixed starting value.
 */
package com.android.common.download.config;

public class Config {
	public static String prefix = "org.cocos2dx.gugudoudizhu";
}
