/*
 * Polls a server for the outcome of a payment order or of a WeChat QR-code login, and acts once a
 * final answer arrives. Each poll hands GSRequestTool a callback that builds the query URL and
 * then reads the JSON reply. A pending answer schedules the same method again after 2000 ms
 * through a new Handler, passing along the static counter so the count carries over. The counter
 * and the context used by the shared Handler are static fields, shared by both methods.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.cq.utils.PrintUtils;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultTool {
	private static final String TAG = "RequestResultTool";

	/**
	 * Count of pending replies in the current poll chain. Each call sets it from basic, so a
	 * caller starts at 0 and the repeated calls pass the running value. Every terminal branch
	 * resets it to 0.
	 */
	static int number;
    /**
     * Set by handleResultWx when its request starts; the shared handle needs it to show toasts.
     */
    static Context context;
	/**
	 * Checks an order's status. Status 0 means pending, 1 means success and 2 means failure. Any
	 * other value is treated as unknown, and every non-zero status ends the chain with finishPay.
	 */
	public static void handleResult(final String mOrderId,
			final RequestResultInterface mInterface, final Activity activity,
			int basic) {

		GSRequestTool.startRequest(new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("order_no", mOrderId);
				number = basic;
				String initUrl = NetWorkUrlTool.initUrl(activity,
						"order/check?", map);

				return initUrl;
			}

			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;
				String msg = "";
				try {
					int status = jsonObject.getInt("status");
					if (status == 0) {
						number++;
						PrintUtils.i("支付轮训次数==>" + number);
						// Example: starting from basic 0, the 180th pending reply raises number to
						// 180. The chain then stops after about 180 polls 2 s apart, roughly six
						// minutes, and closes the activity.
						if(number<180){
							// A new Handler is made for each poll. When the activity is still
							// running after the delay, its message starts the next poll with the
							// current counter.
							final Handler handler = new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									if (getActivityRunnable()) {
										handleResult(mOrderId, mInterface, activity,
												number);
									}
								}
							};
							if (getActivityRunnable()) {
								handler.sendEmptyMessageDelayed(0, 2000);
							}
						}else{
							number = 0;
							activity.finish();
						}
					} else if (status == 1) {
						PrintUtils.i("支付成功回调==> status == 1");
						number = 0;

						msg = "订单支付成功";
						mInterface.onResult();
						 IxnoNexCommon.getInstance().finishPay();


					} else if (status == 2) {
						number = 0;	
						msg = "订单支付失败";
						mInterface.onFailed();
						IxnoNexCommon.getInstance().finishPay();
					} else {
						number = 0;
						
						msg = "订单状态未知";
						mInterface.onFailed();
						IxnoNexCommon.getInstance().finishPay();
					}
					// msg stays empty only in the pending branch, so pending replies never reach
					// the toast.
					if(!msg.equals("")){
					// 只有金宝支付才会显示成功失败
					if(IxnoNexCommon.getInstance().getProductIsGold(IxnoNexCommon.getInstance().getProductName())){
					    Toast.makeText(activity, msg, 0).show();
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailed(String msg) {
			    number = 0;
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				// A missing callback both ends the chain and resets the counter.
				if (mInterface == null) {
					number = 0;	
					return false;
				}
				return mInterface.getActivityRunnable();
			}
		});
	}

	/**
	 * Shows toasts for the WeChat flow. What 1 shows the text in obj, 2 a download failure and 3 a
	 * bind success. It reads the static context, so handleResultWx must have set it first.
	 */
	static Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "" + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "网络异常下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "微信绑定成功", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Polls a WeChat QR-code query. An id of 0 means pending, and -5 closes the activity and shows
	 * the server's message. Any other id is the user id of a finished login.
	 */
	public static void handleResultWx(final String wxqrcode_id,
			final RequestResultInterface mInterface, final Activity activity,
			final String path, final String name, int basic) {
		GSRequestTool.startRequest(new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				PrintUtils.i("上传的id==>"+wxqrcode_id);
				map.put("wxqrcode_id", wxqrcode_id);
				context = activity;
				number = basic;
				return NetWorkUrlTool.initUrl(activity,
						"thirdParty/wxmp/query?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;
				try {
					if (jsonObject != null) {
						int id = jsonObject.getInt("id");
						PrintUtils.i("结果码==>"+id);
						if (id == 0) {
							number++;
							PrintUtils.i("轮训的次数==>"+number);
							if(number<180){
							final Handler handler = new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									if (getActivityRunnable()) {
										handleResultWx(wxqrcode_id, mInterface,
												activity, path, name,
												number);
									}
								}
							};
							if (getActivityRunnable()) {
								handler.sendEmptyMessageDelayed(0, 2000);
							}
							}else{
								number = 0;
								activity.finish();
							}
						} else if(id == -5){
							number = 0;
							activity.finish();
							String message = jsonObject.getString("message");
							if(!TextUtils.isEmpty(message)){
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
						}else{
							number = 0;
							// A finished login must also carry gold, type, extra_name, unionid,
							// avatar_url and action_type. A missing one throws JSONException,
							// which is only printed, so the steps after the counter reset are
							// skipped.
							int gold = jsonObject.getInt("gold");
							int type = jsonObject.getInt("type");
							String extra_name = jsonObject.getString("extra_name");
							String unionid = jsonObject.getString("unionid");
							String avatar_url = jsonObject
									.getString("avatar_url");
							String action_type = jsonObject.getString("action_type");
							
							// The identity is written to preferences before onResult is called.
							GSPreferenceTool.putString(activity, "unionid", unionid);
							GSPreferenceTool.putString(activity, "accounttype", "weixin");
							GSPreferenceTool.putString(activity, "extra_name",extra_name);
							GSPreferenceTool.putString(activity, "avatar_url",avatar_url);
							
							mInterface.onResult();
							// 设置手机号
							IxnoNexCommon.getInstance().setmPhoneNum("微信登录");

							IxnoNexCommon.getInstance().setUserId(id+"");
							
							IxnonexAccount ixnonexAccount = new IxnonexAccount(
									id + "", gold + "", extra_name, type + "");
							IxnoNexCommon.getInstance().setAccountType("weixin");
							
							if(action_type.equals("bind")){
								//说明为微信已绑定需要显示绑定成功
								handle.sendEmptyMessage(3);
								IxnoNexCommon.getInstance().IsBind();
							}
							PrintUtils.i("路径:"+path+"名:"+name);
							IxnoNexCommon.getInstance().youleLoginSuccess(
									ixnonexAccount, "1");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				number = 0;
				// The failure text goes through the shared handle, and onResult is called here as
				// well as on success.
				Message message = Message.obtain();
				message.what = 1;
				message.obj = msg;
				handle.sendMessage(message);
				mInterface.onResult();
			}

			@Override
			public boolean getActivityRunnable() {
				if (mInterface == null) {
					number = 0;	
					return false;
				} 
				return mInterface.getActivityRunnable();
			}
		});
	}

}
