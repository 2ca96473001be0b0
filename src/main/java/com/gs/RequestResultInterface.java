/*
 * Callback for an order-result check: success, failure and whether its screen is alive.
 */
package com.gs;

public interface RequestResultInterface {

	public void onResult();

	public void onFailed();
	
	public boolean getActivityRunnable();
}
