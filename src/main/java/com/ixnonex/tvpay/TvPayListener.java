package com.ixnonex.tvpay;

/**
 * SDK 回调接口, 由游戏实现
 */
public interface TvPayListener {

	void onSDKInitialize();

	void onSDKInitSuccess();

	void onSDKInitFailed();

	void SDKAccountLogin();

	void TouristLogin();

	void SDKLeShiLogin();

	void BindSuccess();

	/**
	 * account carries the name, uid and state of the logged-in user.
	 */
	void onLoginSuccess(LoginAccount account);

	void onLoginFailed();

	void onExitSDK();

	void onPaySucc(String product_name, String price);

	/**
	 * paySuccess is a boxed Boolean, so it can arrive as null.
	 */
	void onPayResult(Boolean paySuccess, int cardResult, String recvAmount, String orderId, String productId);

	void onExitPay();

	void onBalanceUpdated(int balance);

	void getIxnonexInfo(IxnonexAccount account);

	void getIxnonexGestureInfo(String uid, String state, String tag);

	void bindStatus(String info);
}
