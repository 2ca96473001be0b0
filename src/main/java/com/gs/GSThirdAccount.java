/*
 * Exchanges a third-party user id for this service's account. Each method sends "third_user_id"
 * through the background request path. On success it reads "user_id" and "gold" from the returned
 * JSON, updates the IxnoNexCommon singleton and saves an account-type label under "accounttype" in
 * preferences. getAccountFengXing and getAccount both call thirdPartyLogin but record different
 * types. checkBind calls bindThirdParty and starts payment only when the bound user matches the
 * current tourist session. All callbacks return true from getActivityRunnable, so delivery never
 * depends on an activity's state.
 */
package com.gs;

import android.content.Context;
import android.widget.Toast;

import com.cq.utils.LogUtils;
import com.cq.utils.NetWorkUrlTool;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSThirdAccount {
	
	/**
	 * sign picks the account type: "account" gives "3", and "tourist" or any other value gives
	 * "0". name is passed on to onThirdLoginSuccess.
	 */
	public static void getAccountFengXing(final String id,
			final Context context, final String sign,final String name) {
		if (context != null) {
			LogUtils.i("风行登陆成功==>", "开始调用自己的登陆接口");
			// Uses the no-context overload, so no progress dialog is shown and network errors are
			// toasted.
			GSRequestTool.startRequest(new GSRequestInterface() {
				
				@Override
				public String onRequestStart() {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("third_user_id", id);
					LogUtils.i("风行登陆成功third_user_id==>", "============id=========>"+id);
					return NetWorkUrlTool.initUrl(context, "account/thirdPartyLogin?", maps);
				}
				
				@Override
				public void onRequestFinish(Object obj) {
					try {
						if (obj instanceof JSONObject) {
							String accounttype = "0";
							if(sign.equals("account")){
								LogUtils.i("风行登陆方式==>", "============sign=========>"+sign);
								accounttype = "3";
								IxnoNexCommon.getInstance().setmPhoneNum("风行登录"); // 此处用来记录第三方登陆的名称
							}else if(sign.equals("tourist")){
								accounttype = "0";
								LogUtils.i("风行登陆方式==>", "============sign=========>"+sign);
								IxnoNexCommon.getInstance().setmPhoneNum("游客登录"); // 此处用来记录第三方登陆的名称
							}
							// getInt throws if "user_id" or "gold" is missing, which skips every
							// update below, including clearing the login lock.
							String userid = String.valueOf(((JSONObject) obj).getInt("user_id"));
							IxnoNexCommon.getInstance().setmGold(((JSONObject) obj).getInt("gold"));
							// The login lock is cleared here on success and in onRequestFailed on
							// failure.
							IxnoNexCommon.getInstance().setLockLogin(0);
							IxnoNexCommon.getInstance().setAccountType("fenxing");
							IxnoNexCommon.getInstance().onThirdLoginSuccess(name, userid, accounttype);
							GSPreferenceTool.putString(context, "accounttype", "风行");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onRequestFailed(String message) {
					IxnoNexCommon.getInstance().setLockLogin(0);
					// Shows the server message with a failure suffix.
					Toast.makeText(context, message+"失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public boolean getActivityRunnable() {
					return  true;
				}
			});
		}
	}

	/**
	 * Same thirdPartyLogin request as getAccountFengXing, but with no sign and no login-lock
	 * handling. gold is passed on as a string inside an IxnonexAccount built with a fixed "5" as
	 * its last argument.
	 */
	public static void getAccount(final String id, final Context context,final String name) {
		if (context != null) {
			GSRequestTool.startRequest(new GSRequestInterface() {
				
				@Override
				public String onRequestStart() {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("third_user_id", id);
					return NetWorkUrlTool.initUrl(context, "account/thirdPartyLogin?", maps);
				}
				
				@Override
				public void onRequestFinish(Object obj) {
					try {
						if (obj instanceof JSONObject) {
							String userid = String.valueOf(((JSONObject) obj).getInt("user_id"));
							String gold = String.valueOf(((JSONObject) obj).getInt("gold"));
							IxnoNexCommon.getInstance().setAccountType("account");
							GSPreferenceTool.putString(context, "accounttype", "乐视");
							IxnonexAccount account = new IxnonexAccount(userid,gold,name,"5");
							IxnoNexCommon.getInstance().youleLoginSuccess(account, "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onRequestFailed(String message) {
					Toast.makeText(context, message+"失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public boolean getActivityRunnable() {
					return  true;
				}
			});
		}
	}
	
	/**
	 * Uses the context overload, so a GSActivity shows the progress dialog and network-error
	 * delivery depends on getActivityRunnable.
	 */
	public static void checkBind(final String uid, final Context activity) {
		GSRequestTool.startRequest(activity,
				new GSRequestInterface() {
					
					@Override
					public String onRequestStart() {
						final Map<String, String> maps = new HashMap<String, String>();
						maps.put("third_user_id", uid);
						return NetWorkUrlTool.initUrl(activity,
								"user/bindThirdParty?", maps);
					}
					
					@Override
					public void onRequestFinish(Object obj) {
						try {
							if(obj instanceof JSONObject){
								String userid = String.valueOf(((JSONObject) obj).getInt("user_id"));
								// Payment type 1 starts and the bind flag is set only when the app
								// channel is 1011, the account type is "tourist" and the returned
								// user_id equals the current user id. Otherwise a toast says the
								// account is already bound.
								if(IxnoNexCommon.getInstance().getAppChannel() == 1011
										&& IxnoNexCommon.getInstance().getAccountType().equals("tourist")
										&& IxnoNexCommon.getInstance().getUserId().equals(userid)){
									IxnoNexCommon.getInstance().getThirdManager().startPay(1);
									IxnoNexCommon.getInstance().setmBindFlag(true);
									IxnoNexCommon.getInstance().IsBind();
									GSPreferenceTool.putString(activity, "accounttype", "乐视");
								}else{
									Toast.makeText(activity, "该乐视账号已经被绑定过，请登陆乐视账号进行支付", Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}

					// Bind failures are dropped without any message.
					@Override
					public void onRequestFailed(String message) {

					}

					@Override
					public boolean getActivityRunnable() {
						return true;
					}
				});
	}
}
