/*
 * Generic interface that sends a broadcast carrying a Boolean result and typed data.
 */
package com.android.common.download.tool;

public abstract interface AppBroadCastProxy<T>
{
	public abstract void sendLocalBroadCast(Boolean result, T data);
}
