/*
 * Base class for payment channels. A subclass supplies getName() and pay(). startPay, and the
 * handler message posted by initSDKSuccess, both lead to createOrderByName. That method requests
 * "pay/<name>/createOrder?", stores the returned order number and calls pay(). Later,
 * sendOrderResult posts the order and third-party numbers with status "1" to the channel's
 * callback endpoint and calls onPaySuccess or onPayFailed. getResult opens
 * HandlerResultThirdActivity to check an order.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cq.model.config;
import com.cq.utils.NetWorkUrlTool;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GSThirdManager {

	/**
	 * When true, getURL and getPrice return fixed debug values instead of configured ones.
	 */
	private static boolean SDKDEBUG = false;
	public abstract String getName();

	private String mOrder_no = "";
	/**
	 * Set after the first failed order request, so each manager retries only once; nothing here
	 * resets it.
	 */
	private boolean create_order = false;

	public void init(Context context) {
		IxnoNexCommon.getInstance().login(context);
	}

	public void destroy() {

	};

	protected abstract void pay();

	/**
	 * stype is ignored; every call creates an order the same way.
	 */
	public void startPay(int stype) {
		createOrder();
	}

	/**
	 * Posting to mHandler delays createOrder onto the looper of the thread that built this
	 * manager, whatever thread reports SDK init.
	 */
	protected void initSDKSuccess() {
		mHandler.sendEmptyMessage(0);
	}

	public String getURL() {
		return SDKDEBUG ? "http://sdk.payhost.example/external/" + getName()
				+ "/callback" : config.getSandBoxUrl() + "external/" + getName()
				+ "/callback";
	}

	public Double getPrice() {
		return SDKDEBUG ? 0.01 : IxnoNexCommon.getInstance()
				.getPrice();
	}

	public int getPriceInt() {
		// Dividing by 1 and casting truncates, so 9.99 gives 9, and 0.01 gives 0, which is raised
		// to the minimum of 1.
		int price = (int) (getPrice() / 1);
		return Math.max(1, price);
	}

	public void openLogin() {

	}

	public Activity getCurActivity() {
		return IxnoNexCommon.getInstance().getCurrentActivity();
	}

	protected void createOrder() {
		createOrderByName(getName());
	}

	/**
	 * Returns null when the package lookup throws.
	 */
	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	public void createOrderByName(final String name) {
		final Activity activity = getCurActivity();
		GSRequestTool.startRequest(activity, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("product_id", IxnoNexCommon.getInstance()
						.getProductName());
				maps.put("extra_params", IxnoNexCommon.getInstance()
						.getProductEx());
				maps.put("out_order_no", IxnoNexCommon.getInstance()
						.getGameOrder_no());
				// version is the app's versionName, read through the current activity's package.
				maps.put("version",
						getPackageInfo(
								IxnoNexCommon.getInstance().getCurrentActivity()).versionName);

				return NetWorkUrlTool.initUrl(activity, "pay/" + name
						+ "/createOrder?", maps);
			}

			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;
				try {

					// The order number is stored before pay() so subclasses can read it through
					// getOrder().
					mOrder_no = jsonObject.getString("order_no");
					Log.d("xioami321", "支付");
					pay();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestFailed(String message) {

				// The first failure retries createOrder and reports error "1021"; later failures
				// show the server message. The flag is set after starting the retry, but the
				// retry's reply arrives later on the main thread, so it already sees the flag as
				// true.
				if (!create_order) {
					createOrder();
					create_order = true;
					GSErrorTool.sendError("1021", activity);
				} else {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}
		});
	}

	/**
	 * Only message 0 is handled, and it starts order creation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				createOrder();
				break;
			}
		};
	};

	public final void sendOrderResult(final String order, final String third_order) {
		final Activity activity = getCurActivity();
		GSRequestTool.startRequest(activity, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {

				return true;
			}

			@Override
			public String onRequestStart() {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("order_no", order);
				maps.put("third_order_no", third_order);

				String status = "1";
				maps.put("status", status);

				return NetWorkUrlTool.initUrl(activity, "pay/"
						+ getName() + "/callback?", maps);

			}

			@Override
			public void onRequestFinish(Object obj) {

				if (obj != null) {

					onPaySuccess();
				}

			}

			@Override
			public void onRequestFailed(String message) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				onPayFailed();
			}
		});
	}

	public void getResult(String order) {
		Intent intent = new Intent();
		intent.setClass(getCurActivity(), HandlerResultThirdActivity.class);
		intent.putExtra("order_no", order);
		getCurActivity().startActivity(intent);
	}

	public String getOrder() {
		return mOrder_no;
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onPaySuccess() {

	}

	public void onPayFailed() {

	}

	public void pause() {

	}

	public void Resume() {

	}

	public void bindAccount() {

	}

	public void onThirdLoginOut() {

	}

}
