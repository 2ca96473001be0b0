package com.android.volley.toolbox;

/**
 * FileLoader 的 Network：Volley 的 BasicNetwork
 */
public class MyBasicNetwork extends BasicNetwork {

	public MyBasicNetwork(HttpStack httpStack) {
		super(httpStack);
	}
}
