/*
 * Callback a request uses to obtain its URL and deliver its outcome.
 */
package com.gs;

public interface GSRequestInterface {
	public String onRequestStart();

	public void onRequestFinish(Object result);

	public void onRequestFailed(String message);

	public boolean getActivityRunnable();
}
