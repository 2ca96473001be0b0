/*
 * Hosts the Lua game engine activity and connects it to the IxnoNex account and payment SDK, an
 * analytics helper and a download helper. Static entry points such as InitSdk, Pay and the login
 * methods wrap each request in a Message for mHandler, and its handleMessage makes the SDK call.
 * SDK results come back through the TvPayListener callbacks, which switch to the GL thread with
 * runOnGLThread and then call named global Lua functions. The static myActivity is set in onCreate
 * and used by most static methods and by the handler, so those must not run before onCreate. SDK
 * callbacks reach this activity only after the INIT_SDK message has registered it as the listener.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.WindowManager;

import com.cq.tvpay.IxnoNexLoginAccount;
import com.cq.utils.Device;
import com.umeng.analytics.mobclick.game.MobClickCppHelper;
import com.ixnonex.download.DownloadHelper;
import com.ixnonex.luaj.LuaJInterface;
import com.ixnonex.tvpay.LoginAccount;
import com.ixnonex.tvpay.TvPayListener;
import com.ixnonex.tvpay.IxnoNex;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;

import java.util.ArrayList;

import org.BrineTo.ExitApp;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity implements TvPayListener {
	static {
		System.loadLibrary("cocos2dlua");
	}
	private static native boolean nativeIsLandScape();

	private static native boolean nativeIsDebug();

	/**
	 * Message codes that handleMessage switches on through msg.what, so each value must stay
	 * distinct.
	 */
	public static final int INIT_SDK = 1;
	public static final int CHANGE_ACCOUNT = 2;
	public static final int GUEST_LOGIN = 3;
	public static final int ACCOUNT_LOGIN = 4;
	public static final int BIND_ACCOUNT = 5;
	public static final int CHANGE_PASSWORD = 6;
	public static final int PAY = 7;
	public static final int GET_PHONE_NUM = 8;
	public static final int BIND_WECHAT = 9;
	public static final int COPY_TO_CLIPBOARD = 16;
	public static final int LESHI_LOGIN = 17;
	public static final int INIT = 18;
	public static final int FENGXING_LOGIN = 19;
      public static final int HAIXIN_LOGIN = 20;
	private static boolean youmenInited = false;

	/**
	 * Null until onCreate assigns it; static methods and mHandler reach the activity only through
	 * this field.
	 */
	static AppActivity myActivity = null;
	static String hostIPAdress = "0.0.0.0";

	/**
	 * Last uid from a login or gesture callback. PAY appends it to the order string, so a payment
	 * before any login sends "null" after the pipe.
	 */
	private String mUid;
	private String mState;
	private String isWeChatPermission;

	/**
	 * Copies the login values when it is built, so a later callback that overwrites the activity's
	 * fields cannot change a message already queued for the GL thread.
	 */
	private class MRunnable implements Runnable {
		private String mUid;
		private String mState;
		private String isWeChatPermission;
		public AppActivity mActivity;

		public MRunnable(String mUid, String state, String tag,
				AppActivity mActivity) {
			this.mUid = mUid;
			this.mState = state;
			this.isWeChatPermission = tag;
			this.mActivity = mActivity;
		}

		public void run() {
			String phoneNum = IxnoNexCommon.getInstance().getmPhoneNum();
			// Pipe-joined fields, for example uid "u1", version "1.2", channel "c", phone "138",
			// state "s" and an empty tag give "u1|1.2|c|138|s|"; a null field appears as "null".
			String param = mUid + "|"
					+ mActivity.getAppVersionName(mActivity) + "|"
					+ IxnoNexCommon.getInstance().getAppChannel() + "|"
					+ phoneNum + "|" + mState + "|" + isWeChatPermission;
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"OnLoginCallBack", param);
		}

	};

	/**
	 * Default channel, used for the analytics channel name in onCreate. InitSdk replaces it before
	 * onSDKInitialize passes it to IxnoNex.init.
	 */
	private int channelId_ = 1008;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		
		super.onCreate(savedInstanceState);
		// Published right after super.onCreate so the helpers and handler work started below can
		// find the activity.
		myActivity = this;
		ExitApp.sync(this);

		if (!nativeIsLandScape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮

		// DO OTHER INITIALIZATION BELOW
		if (nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Only debug builds check the network. Without Wi-Fi or Ethernet, OK opens Wi-Fi
			// settings and ends the process, while Cancel only closes the dialog and startup
			// continues.
			if (!isNetworkConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Warning");
				builder.setMessage("Please open WIFI for debuging...");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));				
								finish();
								System.exit(0);
							}
						});
				builder.setNegativeButton("Cancel", null);
				builder.setCancelable(true);
				builder.show();
			}

			hostIPAdress = getHostIpAddress();
		}

		// Download results go onto the GL thread before the Lua function with that numeric id
		// runs, matching every other Lua call in this class.
		DownloadHelper.init(getApplicationContext(), new LuaJInterface() {

			@Override
			public void callLuaFunctionWithString(final int funcationId,
					final String args) {
				AppActivity.myActivity.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								funcationId, args);
					}
				});
			}
		});

		// 友盟初始化
		MobClickCppHelper.init(this, "YOUR_UMENG_APPKEY",
				IxnoNexCommon.getInstance().getChannelName(this.channelId_));

		// INIT only calls IxnoNexCommon.getInstance(), so the singleton is created on the
		// handler's thread before any SDK request arrives.
		mHandler.sendEmptyMessage(INIT);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobClickCppHelper.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobClickCppHelper.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Posts to the UI thread, then kills this app's own process, which ends every activity in it
	 * at once.
	 */
	public void kill_activity() {
		this.runOnUiThread(new Runnable() {

			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

	}

	/**
	 * Returns true only when the active network is Wi-Fi or Ethernet. TYPE_ETHERNET is looked up
	 * by reflection: if the field does not exist, only Wi-Fi counts, and an IllegalAccessException
	 * is rethrown unchecked. No service or no active network gives false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			ArrayList<Integer> networkTypes = new ArrayList<Integer>();
			networkTypes.add(ConnectivityManager.TYPE_WIFI);
			try {
				int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField(
						"TYPE_ETHERNET").getInt(null);
				networkTypes.add(TYPE_ETHERNET);
			} catch (NoSuchFieldException nsfe) {
			} catch (IllegalAccessException iae) {
				throw new RuntimeException(iae);
			}

			if ((networkInfo != null)
					&& networkTypes.contains(networkInfo.getType())) {
				return true;
			}
		}
		return false;
	}

	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

		return ((ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "."
				+ ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF));
	}
	public static void openAndroidWebView(String url ){
		myActivity.openWebview(url);
	}
	/**
	 * Starts an activity by explicit component name in another package, passing the url as an
	 * extra. Request code 100 tags the result.
	 */
	public  void openWebview(String url ){
		Intent intent = new Intent();
		ComponentName componetName=new ComponentName("org.cocos2dx.gugudoudizhu",
				"com.cq.video.WebViewFee");
		intent.setComponent(componetName);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
        startActivityForResult(intent, 100);
	}

	public static String getLocalIpAddress() {
		return hostIPAdress;
	}

	@Override
	public void onSDKInitialize() {

		// Reached from INIT_SDK after channelId_ is updated, so the SDK starts with the channel
		// that InitSdk sent.
		IxnoNex.init(1005, "咕咕斗地主", IxnoNexCommon.PROD_ENV, myActivity.channelId_,myActivity);
	}

	@Override
	// SDK 初始化成功
	public void onSDKInitSuccess() {
		Log.d("onSDKInitSuccess---------",
				"onSDKInitSuccess--------");
		runOnGLThread(new Runnable() {

			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"onSDKInitSuccess", "");
			}
		});
	}

	@Override
	public void SDKAccountLogin() {
		IxnoNexLoginAccount.openLogin("account");

	}

	@Override
	public void onSDKInitFailed() {
		Log.d("onSDKInitFailed---------",
				"onSDKInitFailed--------");
		// Uses the same Lua global as a failed login, so Lua receives the same empty call for both
		// failures.
		runOnGLThread(new Runnable() {

			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"OnLoginFailedCallBack", "");
			}
		});
	}

	@Override
	public void TouristLogin() {
		IxnoNexLoginAccount.openLogin("tourist");
	}

	@Override
	public void SDKLeShiLogin() {
	}

	@Override
	public void BindSuccess() {
		runOnGLThread(new Runnable() {

			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"OnBindSuccessCallBack", "");
			}
		});
	}

	@Override
	public void onLoginSuccess(LoginAccount account) {
		mUid = account.getUId();
		mState = account.getState();
		// A plain login carries no WeChat tag, so the last field of the Lua string is empty.
		isWeChatPermission = "";

		// The snapshot's values also stay in the activity fields so PAY can use mUid later.
		runOnGLThread(new MRunnable(mUid, mState, isWeChatPermission, this));
	}

	@Override
	public void onLoginFailed() {
		runOnGLThread(new Runnable() {

			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"OnLoginFailedCallBack", "");
			}
		});
	}

	@Override
	public void onExitSDK() {
		myActivity.runOnGLThread(new Runnable() {

			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"OnExitSDKCallBack", "");
			}
		});
	}

	@Override
	public void onPaySucc(String product_name, String price) {
	}

	@Override
	public void onPayResult(Boolean paySuccess, int cardResult,
			String recvAmount, String orderId, String productId) {
	}


	@Override
	public void onExitPay() {
		 runOnGLThread(new Runnable() {

		 public void run() {
		 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnPayCallBack",
		 "");
		 }
		 });
	}

	@Override
	public void onBalanceUpdated(int balance) {
	}

	@Override
	public void getIxnonexInfo(IxnonexAccount yjAccount) {
	}

	@Override
	public void getIxnonexGestureInfo(String uid, String state, String tag) {
		// Same path as onLoginSuccess, but the tag from the SDK fills the last field.
		mUid = uid;
		mState = state;
		isWeChatPermission = tag;
		runOnGLThread(new MRunnable(mUid, mState, isWeChatPermission, this));
	}

	@Override
	public void bindStatus(final String info) {
		myActivity.runOnGLThread(new Runnable() {

			public void run() {
				// The info string goes to Lua unchanged.
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"OnAccountBindingStateSDKCallBack", info);
			}
		});
	}
	/**
	 * Returns "" when the name is null or empty, or when the lookup throws. The exception is
	 * logged, not rethrown.
	 */
	public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class.
	 * Messages run there one at a time in the order they were sent, so the SDK calls from the
	 * static entry points are serialized.
	 */
	public static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				IxnoNexCommon.getInstance();
				break;
			case BIND_WECHAT:
				String state = (String) msg.obj;
				IxnoNexLoginAccount.WxBind(state);
				break;
			case CHANGE_PASSWORD:
				IxnoNexLoginAccount.openChangePassword();
				break;
			case INIT_SDK:
				String strchannelId = (String) msg.obj;
				// parseInt throws NumberFormatException for a non-numeric channel id, and the
				// exception escapes handleMessage.
				int channelId = Integer.parseInt(strchannelId);
				AppActivity.myActivity.channelId_ = channelId;
				// The listener is registered before initialization starts, so the init success or
				// failure callbacks reach this activity.
				IxnoNexCommon.getInstance().registerSDKListener(
						AppActivity.myActivity);
				AppActivity.myActivity.onSDKInitialize();
				break;
			case BIND_ACCOUNT:
				IxnoNexLoginAccount.onlyopenBindPhone();
				break;
			case CHANGE_ACCOUNT:
				IxnoNexLoginAccount.changeAccount(true, AppActivity.myActivity);
				break;
			case ACCOUNT_LOGIN:
				AppActivity.myActivity.SDKAccountLogin();
				break;
			case FENGXING_LOGIN:
				IxnoNexLoginAccount.openLogin("account#fengxing");
                            break;
                    case HAIXIN_LOGIN:
                        IxnoNexLoginAccount.openLogin("account#haixin");
                            break;
			case GUEST_LOGIN:
				AppActivity.myActivity.TouristLogin();
				break;
			case PAY:


				String strShop = (String) msg.obj;
				// Payload built by Pay as "shopId###type". For example, Pay("gold10", 2) gives
				// "gold10###2", which becomes openPay("gold10", "gold10|" + mUid, current millis
				// as a string, 2).
				String[] spliStr = strShop.split("###");

				 Log.d("onSDKInitSuccess---------","onSDKInitSuccess--------"+strShop);

				IxnoNexCommon
						.getInstance()
						.openPay(spliStr[0],
								spliStr[0] + "|" + AppActivity.myActivity.mUid,
								System.currentTimeMillis() + "",
								Integer.parseInt(spliStr[1]));
				
				break;

			case COPY_TO_CLIPBOARD:
				String text = (String) msg.obj;
				ClipboardManager clip = (ClipboardManager) myActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Uses the android.text.ClipboardManager import; setText replaces the current clip
				// contents.
				clip.setText(text);
				break;

			default:
				break;

			}
		}
	};

	public static void InitSdk(String strChannelId,String channelName){
		if (youmenInited == false) {
			
			youmenInited = true;
		}
		// Only the channel id is sent; it is parsed later on the handler's thread.
		Message msg = new Message();
		msg.what = INIT_SDK;
		msg.obj = strChannelId;
		mHandler.sendMessage(msg);
	}
	public static void ChangeAccount() {
		Message msg = new Message();
		msg.what = CHANGE_ACCOUNT;
		mHandler.sendMessage(msg);
	}

	/**
	 * The type is appended after "###" so the PAY case can split it off again.
	 */
	public static void Pay(String strShopId,int typeS) {
		Message msg = new Message();
		msg.what = PAY;
		msg.obj = strShopId+"###"+typeS;
		mHandler.sendMessage(msg);

	}

	public static void GuestLogin() {
		Message msg = new Message();
		msg.what = GUEST_LOGIN;
		mHandler.sendMessage(msg);
	}

	public static void AccountLogin() {
		Message msg = new Message();
		msg.what = ACCOUNT_LOGIN;
		mHandler.sendMessage(msg);
	}
	/**
	 * Unlike the other entry points, this overload calls the SDK directly on the caller's thread
	 * instead of going through mHandler.
	 */
	public  static void AccountLogin(String phonenumber , String password) {
		IxnoNexLoginAccount.accountLogin(phonenumber , password);
	}

	public static void AccountLogin_Fengxing() {
		Message msg = new Message();
		msg.what = FENGXING_LOGIN;
		mHandler.sendMessage(msg);
	}
      public static void AccountLogin_HaiXin() {
            Message msg = new Message();
            msg.what = HAIXIN_LOGIN;
		mHandler.sendMessage(msg);
      }

	public static void BindAccount() {
		Message msg = new Message();
		msg.what = BIND_ACCOUNT;
		mHandler.sendMessage(msg);

	}

	public static void LeShiLogin() {
		Message msg = new Message();
		msg.what = LESHI_LOGIN;
		mHandler.sendMessage(msg);
	}

	public static void ChangePassword() {
		Message msg = new Message();
		msg.what = CHANGE_PASSWORD;
		mHandler.sendMessage(msg);
	}

	/**
	 * The state string travels in msg.obj to IxnoNexLoginAccount.WxBind.
	 */
	public static void BindWeChat(String state) {
		Message msg = new Message();
		msg.what = BIND_WECHAT;
		msg.obj = state;
		mHandler.sendMessage(msg);
	}

	public static String getDeviceId_2() {
		return Device.getDeviceId(myActivity);
	}

	public static void GoBackMySelf() {
		Log.d("test", "aaaaaaaaaa");
		// Starts AppActivity again through the stored instance, since a static method has no
		// context of its own.
		Intent intent = new Intent(myActivity, AppActivity.class);

		myActivity.startActivity(intent);
	}

	public static void copyToClipboard(String text) {
		Message msg = new Message();
		msg.what = COPY_TO_CLIPBOARD;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	/**
	 * Only Wi-Fi counts here; Ethernet, which isNetworkConnected accepts, returns false.
	 */
	public static boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) myActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	public static void  WxName(){
		// The name is read on the GL thread and then passed straight to the Lua callback.
		myActivity.runOnGLThread(new Runnable() {

			public void run() {
				String wxName =IxnoNexCommon.getInstance().getWxName() ;
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnWxNameCallBack", wxName);
			}
		});
	}
	public static void  WxIconUrl(){
		myActivity.runOnGLThread(new Runnable() {

			public void run() {
				// The icon URL is read on the GL thread, like WxName, and then passed to Lua.
				String wxUrl =IxnoNexCommon.getInstance().getWxIconUrl() ;
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnWxIconUrlCallBack", wxUrl);
			}
		});
	}
	public static void setUrl(String url) {
		// Passes the url straight to the static setter on IxnoNexCommon, with no handler step.
		IxnoNexCommon.setUrl(url);
		
	}

}
