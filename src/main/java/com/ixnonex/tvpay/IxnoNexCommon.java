/*
 * Holds the process-wide state of a TV payment SDK in one lazily created instance: app id,
 * channel, session, product catalogue, account type and balance, with events forwarded to a single
 * registered TvPayListener. Setup runs through newInit or newInit_letv; login then requests a
 * session and product list from "application/init", and on success replays a saved account or
 * weixin login. Payment starts at openPay, which checks the session and account type, then ToCheck
 * chooses between the third-party manager's startPay and a server-side balance deduction. Network
 * calls go through GSRequestTool with anonymous GSRequestInterface callbacks, and follow-up steps
 * are posted as numbered messages to mPayHandler. The retry counters success_key and initNumber
 * and the static requestSession flag are shared across these callbacks.
 */
package com.ixnonex.tvpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cq.Wechat.ConfigHelper;
import com.cq.cqlib.R;
import com.cq.utils.Device;
import com.cq.utils.NetWorkUrlTool;
import com.cq.utils.PrintUtils;
import com.gs.GSErrorTool;
import com.gs.GSPreferenceTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.GSThirdManager;
import com.gs.SoundPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through getInstance; exit clears the static reference, so the next getInstance builds a new
 * object whose instance fields start again from their defaults.
 */
public final class IxnoNexCommon {

	/**
	 * 调试环境
	 */
	@Deprecated
	public static int SANDBOX_ENV = 1;

	/**
	 * 生产环境
	 */
	public static int PROD_ENV = 2;
	/**
	 * Dismissed by handler message 9002 when it is not null; this class never creates it.
	 */
	public ProgressDialog mdialog;
	static IxnoNexCommon inst = null;

	final static String tag = "IxnoNexCommon";
	/**
	 * 支付金额
	 */
	private int mGold = -1;

	private String userId = "";
	/**
	 * When false, a successful response in cleaner replays the login that matches accountType and
	 * then sets this back to true.
	 */
	public boolean initchange_suc = true;

	/**
	 * Set to true only in initSuccess, and only when a listener exists; exit resets it.
	 * getSDKInitStatus reads it.
	 */
	private Boolean mIsInit = false;

	/**
	 * Retry counter shared by login(Context), which retries up to 3 times, and init, which retries
	 * up to 5 times; getSession and reInit reset it to 0.
	 */
	private int success_key = 0;
	private String mProductName = "";// 商品名称
	private String mProductEx = "";// 扩展参数
	private String mGameOrder = "";// 游戏订单号
	/**
	 * Stays empty until an init response supplies "session". openPay treats empty as not
	 * initialised, and getSession waits on it.
	 */
	private String mSession = "";
	/**
	 * The "product" object of the init response, keyed by product name. getProduct reads it, so an
	 * init response must be parsed before any product lookup.
	 */
	private JSONObject mObjects = null;
	/**
	 * Set to the current time when init's request starts.
	 */
	private long timeout = 0;// 申请session的时间
	/**
	 * Price of the product currently being paid for. ToCheck recomputes it and getPrice exposes
	 * it.
	 */
	private int mPrice = 0;
	private int appId = 0;// app的游戏id
	private String appName = "";
	private String mThirdName = "";
	/**
	 * Returned by getAppEnv; the environment passed to newInit goes to Constants.DEBUG instead of
	 * this field.
	 */
	private int env = SANDBOX_ENV;
	/**
	 * True while a guest login request is in flight: set when requestLogin builds its URL, cleared
	 * on any response or on the final failure.
	 */
	public boolean already_login = false;
	private int loginCount = 0;
	private int login_sdkfailed_again = 0;
	private int lockLogin;

	public int getAppEnv() {
		return this.env;
	}

	/**
	 * Placeholder until newInit or newInit_letv replaces it with ConfigHelper.getPayChannel; exit
	 * sets it to null.
	 */
	private String payChannel = "channel_name";
	/**
	 * Channel id from init. 1011 skips the init request in login(Context) and sends unbound guests
	 * to bindAccount in ToCheck; 1013 makes cleaner reset the session to "null".
	 */
	private int channel = 0;
	/**
	 * Type from the last openPay, passed unchanged to mThirdManager.startPay.
	 */
	private int payType;
	private Activity mCurActivity = null;
	private TvPayListener mListener = null;
	/**
	 * Balance holder, updated by youleLoginSuccess and by the "gold" field of a server-side
	 * deduction response.
	 */
	private AccountInfo mUserData = new AccountInfo();
	private String mGestureId = "";

	/***
	 * 保存所有启动的Activity
	 */
	private List<Activity> mActivityList = new ArrayList<Activity>();

	/**
	 * Static, so it is built once from the first activity that is available and keeps living after
	 * exit drops the instance.
	 */
	private static SoundPlay mSoundTool = null;
	/**
	 * Time of the last accepted top-up. ToCheck drops any further attempt made less than 1500 ms
	 * after it.
	 */
	private long mLastCallDepositTime = 0;

	/**
	 * Set by openLogin. Handler message 9004, which cleaner can also post, calls it, so openLogin
	 * must already have supplied a login object.
	 */
	private IxnoNexLogin mIxnoNexLogin = null;

	private LoginAccount mThirdAccount;

	/**
	 * Protected, so callers outside the package and its subclasses reach the object only through
	 * getInstance.
	 */
	protected IxnoNexCommon() {
	}

	/**
	 * Must be set by newInit or newInit_letv before pay or ToCheck's bind path runs.
	 */
	private GSThirdManager mThirdManager = null;
	private String mPhoneNum = "";
	/**
	 * An empty string means not logged in. The code sets "tourist", "account" or "weixin", while
	 * the "accounttype" preference stores "游客" for a guest.
	 */
	private String accountType = "";
	private boolean openPayFlag = false;
	private boolean is_loadpay = false;
	private boolean Login_sdkfailed = false;
	private boolean is_comment = false;

	// 第三方账号开关
	private boolean mThirdFlag = false;

	// 是否是绑定状态
	private boolean mBindFlag = false;

	// 是否是修改密码状态
	private boolean mChangePasswordFlag = false;
	private boolean is_usesuccess = false;

	public void setis_use(boolean is_usesuccesss) {
		is_usesuccess = is_usesuccesss;
	}

	public boolean getis_use() {
		return is_usesuccess;
	}

	public boolean ismBindFlag() {
		return mBindFlag;
	}

	public void setmBindFlag(boolean mBindFlag) {
		this.mBindFlag = mBindFlag;
	}

	public boolean ismChangePasswordFlag() {
		return mChangePasswordFlag;
	}

	public void setmChangePasswordFlag(boolean mChangePasswordFlag) {
		this.mChangePasswordFlag = mChangePasswordFlag;
	}

	public int getLockLogin() {
		return lockLogin;
	}

	public void setLockLogin(int lockLogin) {
		this.lockLogin = lockLogin;
	}

	/**
	 * Both native methods are implemented in the library that the static block loads further down.
	 */
	public native String dontTouchMePlease(String paramString);

	public native String getToken();

	/**
	 * Synchronized, so two first callers cannot create two instances. After exit, a new instance
	 * is built, but static fields such as requestSession, mSoundTool, bascUrl and signStr keep
	 * their values.
	 */
	public static synchronized IxnoNexCommon getInstance() {
		if (inst == null) {
			inst = new IxnoNexCommon();
		}
		return inst;
	}

	public boolean getThirdFlag() {
		return this.mThirdFlag;
	}

	public void setThirdFlag(boolean flag) {
		this.mThirdFlag = flag;
	}

	/**
	 * Returns the stored third-party name only while the account type is "account"; in every other
	 * case it returns "".
	 */
	public String getThirdName() {
		String name = "";
		if (this.mThirdAccount != null && getAccountType().equals("account")) {
			name = this.mThirdAccount.getName();
		}
		return name;
	}

	/**
	 * Holds only one listener, and a new one replaces the old. Several methods call the listener
	 * without checking for null, so it has to be registered before init, login or payment.
	 */
	public void registerSDKListener(TvPayListener sdk) {
		if (this.mListener == sdk)
			return;
		this.mListener = sdk;
		return;
	}

	/**
	 * With no listener registered, the account is not stored either.
	 */
	public void onThirdLoginSuccess(String name, String uId, String state) {
		if (this.mListener != null) {
			Log.d("tvpay", "登陆成功");
			this.mThirdAccount = new LoginAccount(name, uId, state);
			this.mListener.onLoginSuccess(new LoginAccount(name, uId, state));
		}

	}

	public void unregisterSDKListener() {
		this.mListener = null;
	}

	/**
	 * Only PROD_ENV (2) turns Constants.DEBUG off; any other value, 1 included, turns it on. The
	 * third-party manager is initialised here, and success is reported later by the login
	 * callback, not by this method.
	 */
	protected synchronized void newInit(int game_id, String external_chid,
			int debug_ver, int exchannel, Activity activity,
			GSThirdManager thirdManager) {
		this.mThirdManager = thirdManager;
		this.mCurActivity = activity;
		this.channel = exchannel;
		this.appId = game_id;
		this.appName = external_chid;
		if (debug_ver == PROD_ENV) {
			Constants.DEBUG = false;
		} else {
			Constants.DEBUG = true;
		}
		setmBindFlag(false);
		this.payChannel = ConfigHelper.getPayChannel(this.mCurActivity);
		this.mThirdManager.init(this.mCurActivity);
	}

	/**
	 * Same setup as newInit, except it does not call mThirdManager.init and reports success at
	 * once through initSuccess.
	 */
	protected synchronized void newInit_letv(int game_id,
			String external_chid, int debug_ver, int exchannel,
			Activity activity, GSThirdManager thirdManager) {
		this.mThirdManager = thirdManager;
		this.mCurActivity = activity;
		this.channel = exchannel;
		this.appId = game_id;
		this.appName = external_chid;
		if (debug_ver == PROD_ENV) {
			Constants.DEBUG = false;
		} else {
			Constants.DEBUG = true;
		}
		setmBindFlag(false);
		this.payChannel = ConfigHelper.getPayChannel(this.mCurActivity);
		initSuccess();
	}

	/**
	 * Static. login clears it while a session request is pending and sets it once that request
	 * finishes or finally fails; init sets it after its fifth retry. getSession restarts init only
	 * while it is true.
	 */
	private static boolean requestSession = false;
	/**
	 * Retry count for guest login, reset whenever a response arrives.
	 */
	private int initNumber = 0;

	/**
	 * Requests a session and the product catalogue for the current device, retrying on network
	 * failure, then reports init success and replays a saved login.
	 */
	public synchronized void login(final Context context) {

		// Channel 1011 skips the request entirely, so none of this runs for it.
		if (channel != 1011) {
			requestSession = false;

			openPayFlag = false;

			final Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("platform", "2");
			map.put("device_code", Device.getDeviceId(context));
			// The device name goes into a query string, so StringFilter blanks out markup and
			// quote characters first.
			map.put("device_name", StringFilter(Device.getDeviceName()));
			map.put("channel_id", IxnoNexCommon.getInstance().getAppChannel()
					+ "");
			map.put("game_id", IxnoNexCommon.getInstance().getAppId() + "");

			GSRequestTool.startRequest(context, new GSRequestInterface() {
				@Override
				public boolean getActivityRunnable() {
					return true;
				}

				@Override
				public String onRequestStart() {
					return NetWorkUrlTool.initUrl(context,
							"application/init?", map);
				}

				@Override
				public void onRequestFinish(Object object) {
					Log.e(">>>>>>>", "setSession>>onRequestFinish");
					// initSuccess and requestSession run even when parsing failed, so the listener
					// can hear success while the session is still empty; only the login replay
					// depends on ok.
					boolean ok = onDeviceReportCompletedNew((JSONObject) object);
					initSuccess();
					requestSession = true;

					if (ok) {
						// 以前是账号登陆的  更新session后执行登陆操作
						String accountType = GSPreferenceTool.getString(mCurActivity, "accounttype", "游客");
						if (accountType.equals("account")) {
							String acc = GSPreferenceTool.getString(mCurActivity, "account",
									"123");
							String passw = GSPreferenceTool.getString(
									mCurActivity, "password", "123");
							if (!(acc.equals("123") || passw.equals("123"))) {
								accountLogin(acc, passw);
							}
						}else if (accountType.equals("weixin")) {
							String union = GSPreferenceTool.getString(mCurActivity, "unionid", "123");
							if (!union.equals("123") ) {
								accountWx(union);
							}
						}
					}
				}

				@Override
				public void onRequestFailed(String errorMsg) {
					// Error keys follow the retry count: success_key 0 sends 1001, 1 sends 1002, 2
					// sends 1003. After three retries, the fourth failure (success_key 3) gives
					// up, notifies onSDKInitFailed and shows the error.
					if (success_key < 3) {
						// The retry uses mCurActivity rather than the context of the original
						// call.
						login(mCurActivity);
						String key;
						if (success_key == 0) {
							key = "1001";
						} else if (success_key == 1) {
							key = "1002";
						} else {
							key = "1003";
						}

						success_key++;
						GSErrorTool.sendError(key, context);
					} else {
						requestSession = true;
						mListener.onSDKInitFailed();
						Toast.makeText(getCurrentActivity(), errorMsg + "!",
								Toast.LENGTH_SHORT).show();
					}
				}

			});

		}

	}

	/**
	 * 初始化sdk调用，用来获取session和支付商品列表
	 * 
	 * @param context
	 * @param gsIntrface
	 *            监听返回 返回JSONObject类型
	 */
	public synchronized void login(final Context context, String imei,
			final GSRequestInterface gsIntrface) {

		// Unlike login(Context), this variant takes the device code from the caller, makes no
		// retries and does not call initSuccess. It hands the caller either the JSONObject or the
		// error String through onRequestFinish, so the caller has to check the type.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("platform", "2");
		map.put("device_code", imei);
		map.put("device_name", StringFilter(Device.getDeviceName()));
		map.put("channel_id", IxnoNexCommon.getInstance().getAppChannel() + "");
		map.put("game_id", IxnoNexCommon.getInstance().getAppId() + "");

		GSRequestTool.startRequest(context, new GSRequestInterface() {
			@Override
			public boolean getActivityRunnable() {
				return true;
			}

			@Override
			public String onRequestStart() {
				return NetWorkUrlTool.initUrl(context, "application/init?",
						map);
			}

			@Override
			public void onRequestFinish(Object object) {
				// A failed parse still forwards the object; the caller then sees a response
				// without a stored session.
				onDeviceReportCompletedNew((JSONObject) object);
				gsIntrface.onRequestFinish(object);
			}

			@Override
			public void onRequestFailed(String errorMsg) {
				gsIntrface.onRequestFinish(errorMsg);
			}

		});

	}

	
	 /** 
	 * @method desc:账号登陆
	 * @param phonenumber
	 * @param password
	 */ 
	public void accountLogin(final String phonenumber,final String password) {
		// Sends the phone number and password to "account/login"; on success it records the login
		// type and hands an IxnonexAccount to youleLoginSuccess with "0".
		GSRequestTool.startRequest(mCurActivity, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {
				return true;
			}

			@Override
			public String onRequestStart() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", phonenumber);
				map.put("password", password);
				return NetWorkUrlTool.initUrl(mCurActivity, "account/login?",
						map);
			}

			@Override
			public void onRequestFinish(Object object) {
				// A result that is not JSON is dropped without any listener callback.
				if (object instanceof JSONObject) {
					try {
						// All three fields are read before anything is stored, so a missing field
						// leads to onLoginFailed and leaves the preferences untouched.
						String user_id = String.valueOf(((JSONObject) object)
								.getInt("user_id"));
						String gold = String.valueOf(((JSONObject) object)
								.getInt("gold"));
						String value = String.valueOf(((JSONObject) object)
								.getInt("type"));
						// 记录登陆类型
						GSPreferenceTool.putString(mCurActivity,"accounttype","account");
						IxnoNexCommon.getInstance().setmPhoneNum(phonenumber);
						IxnoNexCommon.getInstance().setAccountType("account");
						IxnonexAccount ixnonexAccount = new IxnonexAccount(user_id,gold,phonenumber,value);
						IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount,"0");
					} catch (JSONException e) {
						e.printStackTrace();
						mListener.onLoginFailed();
					}
				}
			}

			@Override
			public void onRequestFailed(String errorMsg) {
				mListener.onLoginFailed();
				Toast.makeText(mCurActivity, errorMsg, Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/** 
	 * @method desc: 微信账号登陆
	 * @param unionid
	 */ 
	public void accountWx(final String unionid) {
		// Logs in by weixin unionid through "thirdParty/wxmp/login". The display name comes from
		// the saved "extra_name" preference rather than from the response.
		GSRequestTool.startRequest(mCurActivity, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {
				return true;
			}

			@Override
			public String onRequestStart() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("unionid", unionid);
				return NetWorkUrlTool.initUrl(mCurActivity, "thirdParty/wxmp/login?", map);
			}

			@Override
			public void onRequestFinish(Object object) {
				// A null result is ignored and no listener callback fires.
				if (object != null) {
					JSONObject jo = (JSONObject) object;
					try {
						int gold = jo.getInt("gold");
						int type = jo.getInt("type");
						int iid = jo.getInt("id");
						String name = GSPreferenceTool.getString(IxnoNexCommon.getInstance().getCurrentActivity(), "extra_name", "");
						Log.i("wx login success",jo.toString());
						GSPreferenceTool.putString(mCurActivity,"accounttype","weixin");
						IxnoNexCommon.getInstance().setAccountType("weixin");
						IxnoNexCommon.getInstance().setmPhoneNum("微信登录");
						// Unlike accountLogin, this path also sets userId from the response id.
						IxnoNexCommon.getInstance().setUserId(iid+"");
						IxnonexAccount ixnonexAccount = new IxnonexAccount(iid+"",gold+"",name,type+"");
						IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount,"0");
						
					} catch (JSONException e) {
						e.printStackTrace();
						mListener.onLoginFailed();
					}
				}
			}

			@Override
			public void onRequestFailed(String errorMsg) {
				mListener.onLoginFailed();
				Toast.makeText(mCurActivity, errorMsg, Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/**
	 * Does nothing when no listener is registered, and mIsInit then stays false. Messages 1000 and
	 * 5004 (login replay) are posted only while is_usesuccess is false; 8000 is a no-op and 9002
	 * dismisses mdialog. The handler processes them in the order they are posted.
	 */
	private void initSuccess() {
		if (this.mListener != null) {
			this.mIsInit = true;
			Log.d("onSDKInitSuccess", "onSDKInitSuccess");
			this.mListener.onSDKInitSuccess();
			if (getis_use() == false) {
				mPayHandler.sendEmptyMessage(1000);
				mPayHandler.sendEmptyMessage(5004);
			}
			mPayHandler.sendEmptyMessage(8000);
			mPayHandler.sendEmptyMessage(9002);
		}
	}

	public int getmGold() {
		return mGold;
	}

	public void setmGold(int mGold) {
		this.mGold = mGold;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * This variant always reports that the product does not exist.
	 */
	public void openPay() {
		if (this.mCurActivity != null) {
			String error = "商品不存在";
			Toast.makeText(this.mCurActivity, error, Toast.LENGTH_SHORT).show();
			GSErrorTool.sendError(error, mCurActivity);
		}
	}

	/**
	 * The order details are stored first, so a payment deferred until after init can still read
	 * them when message 5003 runs ToCheck.
	 */
	public void openPay(String produName, String ex, String gameOrder, final int type) {
		// 是否是支付
		this.payType = type;
		String registerType = getAccountType();
		boolean isBind = ismBindFlag();

		Log.i("openPay:", "u_id=" + IxnoNexCommon.getInstance().getUserId());

		this.mGameOrder = gameOrder;
		this.mProductName = produName;
		this.mProductEx = ex;
		// With no session, is_loadpay marks a pending payment and the listener is asked to
		// initialise again; after a later guest login, message 5003 resumes the payment.
		if (this.mSession.equals("")) {
			Toast.makeText(this.mCurActivity, "SDK初始化异常尝试重新初始化",
					Toast.LENGTH_SHORT).show();
			is_loadpay = true;
			mPayHandler.sendEmptyMessage(9001);
			mListener.onSDKInitialize();
		} else if (getAccountType().equals("")) {
			Toast.makeText(this.mCurActivity, "支付前请先登陆",
					Toast.LENGTH_SHORT).show();
		} else {
			ToCheck();
			Log.i("ToCheck:", "u_id=" + IxnoNexCommon.getInstance().getUserId());
		
		}

	}

	/**
	 * Products with is_gold set always go to third-party payment. Other products need a finished
	 * init: if the price exceeds the balance the user is sent to pay or bind, otherwise the server
	 * deducts the price. Example: balance 50 and price 80 leads to pay(); balance 100 and price 80
	 * sends "pay/ixnonex/request", and a reply with gold 20 becomes the new balance.
	 */
	public void ToCheck() {
		this.mPrice = getProductPrice(this.mProductName);
		if (getProductIsGold(this.mProductName)) {
			long time_now = System.currentTimeMillis();
			// Example: with the last accepted call at 1000 ms, a call at 2000 ms is ignored (1000
			// < 1500), while a call at 2600 ms is accepted and becomes the new reference time.
			if (time_now - this.mLastCallDepositTime < 1500) {
			} else {
				this.mLastCallDepositTime = time_now;
				this.mPrice = getProductPrice(this.mProductName);
				pay();
			}
		} else {
			if (!getSDKInitStatus()) {
				if (this.mListener != null) {
					this.mListener.onSDKInitFailed();
				}
			} else {
				int price = getProductPrice(this.mProductName);
				if (price > getAccountBalance()) {
					long time_now = System.currentTimeMillis();
					if (time_now - this.mLastCallDepositTime < 1500) {

					} else {
						this.mLastCallDepositTime = time_now;
						this.mPrice = getProductPrice(this.mProductName);
						// On channel 1011, a guest account that is not yet bound goes to the bind
						// flow instead of payment.
						if (this.channel == 1011
								&& getAccountType().equals("tourist")&&!ismBindFlag()) {
							this.mThirdManager.bindAccount();
						} else {
							pay();
						}
					}
				} else {
					if (!getProductIsGold(this.mProductName)) {
						GSRequestTool.startRequest(mCurActivity,
								new GSRequestInterface() {

									@Override
									public boolean getActivityRunnable() {
										return true;
									}

									@Override
									public String onRequestStart() {
										HashMap<String, String> map2 = new HashMap<String, String>();
										// The product name is sent as the product id, together
										// with the game's extras and order number from openPay.
										map2.put("product_id",
												IxnoNexCommon.this.mProductName);
										map2.put("extra_params",
												IxnoNexCommon.this.mProductEx);
										map2.put("out_order_no",
												IxnoNexCommon.this.mGameOrder);
										return NetWorkUrlTool.initUrl(
												mCurActivity,
												"pay/ixnonex/request?", map2);
									}

									@Override
									public void onRequestFinish(Object object) {
										if (object instanceof JSONObject) {
											JSONObject jo = (JSONObject) object;
											// A response without "gold" changes nothing and shows
											// no message.
											if (jo.has("gold")) {
												try {
													int left = jo.getInt("gold");
													IxnoNexCommon.this.mUserData
															.setBalance(left);
													if (IxnoNexCommon.this.mListener != null)
														IxnoNexCommon.this.mListener
																.onBalanceUpdated(left);
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(
															IxnoNexCommon.this.mCurActivity,
															"充值失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												return;
											}
										} else {
											return;
										}
									}

									@Override
									public void onRequestFailed(String errorMsg) {
										Toast.makeText(
												IxnoNexCommon.this.mCurActivity,
												errorMsg, Toast.LENGTH_SHORT)
												.show();
									}

								});
					}
				}
			}
		}
	}

	/**
	 * Requires mThirdManager from newInit; payType comes from the last openPay.
	 */
	public void pay() {
		this.mThirdManager.startPay(this.payType);
	}

	/**
	 * Requests a guest account. Status 0 stores a "tourist" login and resumes any pending payment;
	 * any other status goes to the listener's bindStatus.
	 */
	public synchronized void requestLogin() {
		GSRequestTool.startRequest(mCurActivity, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {
				return true;
			}

			@Override
			public String onRequestStart() {
				already_login = true;
				return NetWorkUrlTool.initUrl(mCurActivity, "account/guestLogin?");
			}

			@Override
			public void onRequestFinish(Object object) {

				initNumber = 0;
				already_login = false;
				Log.i("返回参数:", "" + object.toString());

				if (object instanceof JSONObject) {
					try {
						String status = String.valueOf(((JSONObject) object)
								.getInt("status"));
						Log.i("get the status", "the status of the value is "
								+ status);
						// A non-zero status is passed on as a string and the account state stays
						// unchanged.
						if (!status.equals("0")) {
							mListener.bindStatus(status);
						} else {
							String user_id = String
									.valueOf(((JSONObject) object)
											.getInt("user_id"));
							String value = String.valueOf(((JSONObject) object)
									.getInt("type"));
							// The preference stores "游客", which the login replay in login(Context)
							// does not match, so a guest login is not replayed from there.
							setAccountType("tourist");
							// 记录登陆类型
							GSPreferenceTool.putString(mCurActivity,"accounttype","游客");
							IxnoNexCommon.getInstance().setmPhoneNum("");
							IxnoNexCommon.getInstance().getUID(user_id, value,"0");
							IxnoNexCommon.getInstance().setUserId(user_id);
							// Message 5003 runs ToCheck only if openPay had set is_loadpay.
							mPayHandler.sendEmptyMessage(5003);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						mListener.onSDKInitFailed();
					}
				} else {
					return;
				}

			}

			@Override
			public void onRequestFailed(String errorMsg) {
				// Retries while initNumber is 0, 1 or 2, which makes four requests in all; on the
				// fourth failure the counter resets and the listener gets onSDKInitFailed.
				if (initNumber < 3) {
					initNumber++;
					requestLogin();
				} else {
					initNumber = 0;
					PrintUtils.i("第三次游客登录失败==>" + initNumber);
					already_login = false;
					mListener.onSDKInitFailed();
					Toast.makeText(mCurActivity, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}
				PrintUtils.i("游客登录失败==>" + initNumber);
			}

		});
	}

	/**
	 * Replaces each &, >, <, ' and " with a space, so the length stays the same. Example:
	 * "A&B<TV>" becomes "A B TV ".
	 */
	public static String StringFilter(String str) {
		return str.replace("&", " ").replace(">", " ").replace("<", " ")
				.replace("'", " ").replace("\"", " ");
	}

	/**
	 * Notifies the listener, destroys the third-party manager, clears the stored fields and drops
	 * the instance. Does nothing when the instance has already been dropped.
	 */
	public synchronized void exit(Context context) {

		if (inst != null) {
			if (inst.mListener != null) {
				inst.mListener.onExitPay();
			}
			if (this.mThirdManager != null) {
				this.mThirdManager.destroy();
			}
			inst.appName = null;
			inst.mCurActivity = null;
			inst.payChannel = null;
			inst.mIsInit = false;
			inst = null;
		}
	}

	/**
	 * True only while the instance exists and initSuccess has run since the last exit.
	 */
	public Boolean getSDKInitStatus() {
		if (inst != null && this.mIsInit.booleanValue()) {
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	/**
	 * The session is stored before the catalogue is read. A response that has "session" but no
	 * "product" keeps the session, returns false and reports error 10001.
	 */
	public boolean onDeviceReportCompletedNew(JSONObject object) {
		boolean isOk = false;
		try {
			Log.e(">>>>>>>", "setSession>>onDeviceReportCompletedNew");
			setSession(object.getString("session"));
			this.mObjects = object.getJSONObject("product");
			isOk = true;
		} catch (JSONException e) {
			GSErrorTool
					.sendError("10001", getCurrentActivity());
			isOk = false;
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * 自动登陆标志
	 */
	private int autoAccount = 0;

	public int getAutoAccount() {
		return this.autoAccount;
	}

	public void setAutoAccount(int autoAccount) {
		this.autoAccount = autoAccount;
	}

	public AccountInfo getAccountInfo() {
		return this.mUserData;
	}

	public int getAccountBalance() {
		return this.mUserData.getBalance();
	}

	public int getAppId() {
		return this.appId;
	}

	public String getAppName() {
		return this.appName;
	}

	public String getPayChannel() {
		return this.payChannel;
	}

	public int getAppChannel() {
		return this.channel;
	}

	public void setSession(String session) {
		Log.e(">>>>>>>", "setSession>>" + session);
		this.mSession = session;
	}

	/**
	 * When requestSession is set, this starts a fresh init and polls once a second until a real
	 * session arrives or about 15 seconds have passed, sleeping the calling thread meanwhile.
	 * Otherwise it returns the current value at once.
	 */
	public String getSession() {

		PrintUtils.i("拿到的mSession==>" + mSession);
		if (requestSession) {
			success_key = 0;
			requestSession = false;
			init();
			long ptime = System.currentTimeMillis();

			while (mSession.equals("") || mSession == null
					|| mSession.equals("null")) {
				try {
					Thread.sleep(1000L);// 沉睡1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				long ttime = System.currentTimeMillis();
				// Example: starting at time 0, checks at about 1 s, 2 s and so on continue until
				// the elapsed time reaches 15000 ms, and then the current session is returned even
				// if it is empty.
				if (ttime - ptime < 15000)
					continue;
				break;

			}
		}
		return this.mSession;
	}

	public Activity getCurrentActivity() {
		return this.mCurActivity;
	}

	public int getPrice() {
		return this.mPrice;
	}

	/**
	 * Returns null until an activity is known. The button sound is loaded under id 1, which
	 * playButtonMusic plays.
	 */
	public SoundPlay getSoundTool() {
		if ((mSoundTool == null) && (this.mCurActivity != null)) {
			mSoundTool = new SoundPlay();
			mSoundTool.initSounds(this.mCurActivity);
			mSoundTool.loadSfx(this.mCurActivity, R.raw.button, 1);
		}
		return mSoundTool;
	}

	public void playButtonMusic() {
		if (getSoundTool() != null)
			getSoundTool().play(1, 0);
	}

	public GSThirdManager getThirdManager() {
		return this.mThirdManager;
	}

	/**
	 * Needs mObjects from a parsed init response. An unknown name reports an error and returns
	 * null.
	 */
	public JSONObject getProduct(String name) {
		JSONObject product = null;
		if (this.mObjects.has(name)) {
			try {
				product = this.mObjects.getJSONObject(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			GSErrorTool
					.sendError("获取商品" + name + "失败", this.mCurActivity);
		}
		return product;
	}

	/**
	 * False for an unknown product or one without "is_gold"; an unknown product also shows a
	 * toast.
	 */
	public boolean getProductIsGold(String produName) {
		boolean is_gold = false;
		JSONObject productData = getProduct(produName);
		if (productData == null) {
			if (this.mCurActivity != null)
				Toast.makeText(this.mCurActivity, "商品不存在", Toast.LENGTH_SHORT)
						.show();
		} else if (productData.has("is_gold")) {
			try {
				is_gold = productData.getBoolean("is_gold");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return is_gold;
	}

	/**
	 * Returns 0 when the product is unknown or has no "amount".
	 */
	public int getProductPrice(String productName) {
		JSONObject productData = getProduct(productName);
		int price = 0;
		if (productData == null) {
			if (this.mCurActivity != null)
				Toast.makeText(this.mCurActivity, "商品不存在", Toast.LENGTH_SHORT)
						.show();
		} else if (productData.has("amount")) {
			try {
				price = productData.getInt("amount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return price;
	}

	/**
	 * Returns null when the product is unknown or has no "third_product_id".
	 */
	public String getThirdProductId(String productName) {
		String thirdProId = null;
		JSONObject productData = getProduct(productName);
		if (productData == null) {
			if (this.mCurActivity != null)
				Toast.makeText(this.mCurActivity, "商品不存在", Toast.LENGTH_SHORT)
						.show();
		} else if (productData.has("third_product_id")) {
			try {
				thirdProId = productData.getString("third_product_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return thirdProId;
	}

	/**
	 * Returns null when the product is unknown or has no "name".
	 */
	public String getTypeProductName(String productName) {
		String name = null;
		JSONObject productData = getProduct(productName);
		if (productData == null) {
			if (this.mCurActivity != null)
				Toast.makeText(this.mCurActivity, "商品不存在", Toast.LENGTH_SHORT)
						.show();
		} else if (productData.has("name")) {
			try {
				name = productData.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return name;
	}

	/**
	 * Returns the same fixed image URL for every product name.
	 */
	public String getProductURL(String productName) {
		return "http://pay.tvpay-server.example/static/sdk_img/le.png";
	}

	public String getmPhoneNum() {
		return mPhoneNum;
	}

	public void setmPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

	public String getGameOrder_no() {
		return this.mGameOrder;
	}

	public String getProductName() {
		return this.mProductName;
	}

	/**
	 * Looks the price up again in the catalogue for the product from the last openPay.
	 */
	public int getNowProductPrice() {
		return getProductPrice(getInstance().getProductName());
	}

	public String getProductEx() {
		return this.mProductEx;
	}

	public void finishPay() {
		if (this.mListener != null) {
			PrintUtils.i("支付成功回调==> onExitPay()");
			this.mListener.onExitPay();
		}
	}

	/**
	 * This method and the next two call the listener directly, so one must be registered.
	 */
	public void onInitFailed() {
		this.mListener.onSDKInitFailed();
	}

	public void onExitSdk() {
		this.mListener.onExitSDK();
	}

	public void onInitSuccess() {
		this.mListener.onSDKInitSuccess();
	}

	/**
	 * Resets the retry counter first, so init gets its full five retries again.
	 */
	public void reInit() {
		success_key = 0;
		init();
	}

	/**
	 * 重新申请session，失败时最多重试5次
	 */
	public void init() {
		requestSession = false;
		if (mSession == null || mSession.equals("") || mSession.equals("null")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("platform", "2");
			map.put("device_code", Device.getDeviceId(mCurActivity));
			map.put("device_name", StringFilter(Device.getDeviceName()));
			map.put("channel_id", IxnoNexCommon.getInstance().getAppChannel()
					+ "");
			map.put("game_id", IxnoNexCommon.getInstance().getAppId() + "");
			// The URL is built once per call, before the request starts.
			final String url = NetWorkUrlTool.initUrl(mCurActivity,
					"application/init?", map);

			GSRequestTool.startRequest(mCurActivity, new GSRequestInterface() {

				@Override
				public boolean getActivityRunnable() {
					return true;
				}

				@Override
				public String onRequestStart() {
					timeout = System.currentTimeMillis();
					return url;
				}

				@Override
				public void onRequestFinish(Object object) {
					boolean ok = onDeviceReportCompletedNew((JSONObject) object);
					if (success_key >= 5) {
						requestSession = true;
					}
					if (!ok) {
						if (success_key < 5) {
							success_key++;
							init();
						}
					}
				}

				@Override
				public void onRequestFailed(String errorMsg) {
					if (success_key >= 5) {
						requestSession = true;
					}
					if (success_key < 5) {
						success_key++;
						init();
					}
				}

			});
		}
	}

	/**
	 * 调用第三方登录接口
	 */
	public void openLogin(String loginType, IxnoNexLogin ixnonexLogin) {
		this.mIxnoNexLogin = ixnonexLogin;
		this.accountType = loginType;
		if (loginType.equals("tourist") == true) {
			mPayHandler.sendEmptyMessage(9003);
		} else if (loginType.equals("account") == true
				&& this.mIxnoNexLogin != null) {
			mPayHandler.sendEmptyMessage(9004);
		}
	}

	/**
	 * 当游客模式登陆时调用绑定手机号
	 */

	public void openBindPhone(IxnoNexLogin ixnonexLogin) {
		// Sets the bind flag before handing over to the login object; openBindPhone,
		// onlyopenBindPhone and wxBind all follow this order.
		setmBindFlag(true);
		ixnonexLogin.bindPhone();
	}

	/**
	 * 当账号登陆时调用绑定手机号
	 */
	public void onlyopenBindPhone(IxnoNexLogin ixnonexLogin) {
		setmBindFlag(true);
		ixnonexLogin.onlybindPhone();
	}

	/**
	 * 调用微信绑定
	 */
	public void wxBind(IxnoNexLogin ixnonexLogin, String biaozhi) {
		setmBindFlag(true);
		ixnonexLogin.wxBinding(biaozhi);
	}

	/**
	 * 当账号登陆时调用修改密码
	 */
	public void openChangePassword(IxnoNexLogin ixnonexLogin) {
		setmChangePasswordFlag(true);
		ixnonexLogin.changePassword();
	}

	/**
	 * 当游客登陆时获取手势信息
	 */
	public void getUID(String UID, String value, String returnSucess) {
		// Forwards the guest's id and type to the listener as gesture info.
		if (this.mListener != null) {
			this.mListener.getIxnonexGestureInfo(UID, value, returnSucess);
		}
	}

	/**
	 * 当绑定成功时调用此回调接口
	 */
	public void IsBind() {
		if (this.mListener != null) {
			this.mListener.BindSuccess();
		}

	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String mAccountType) {
		accountType = mAccountType;
	}
	
	/** 
	 * @method desc: 账号登陆回调
	 * @param ixnonexAccount
	 */ 
	public void youleLoginSuccess(IxnonexAccount ixnonexAccount,String returnSucess) {
		// The gold string is parsed with Integer.parseInt, so a non-numeric value throws. The
		// balance is updated even when no listener is registered.
		mUserData.setBalance(Integer.parseInt(ixnonexAccount.getGold()));
		if (mListener != null) {
			mListener.getIxnonexInfo(ixnonexAccount);
			mListener.getIxnonexGestureInfo(ixnonexAccount.getUid(),
					ixnonexAccount.getType(),
					returnSucess);
		}
	}

	public void Wx_LoginSuccess(int wx_gold, int wx_type, String iid,
			String name) {
	}

	public void youleLoginSuccess(IxnonexAccount ixnonexAccount) {
		youleLoginSuccess(ixnonexAccount,"0");
	}

	/**
	 * 通过此方法管理开启的Activity
	 */
	public void addActivity(Activity activty) {
		// Activities stay in the list until deleteActivity removes them by class name.
		mActivityList.add(activty);
	}

	public Activity getActivity(Activity activity) {
		// Besides returning the activity, this makes it the current activity.
		mCurActivity = activity;

		return mCurActivity;
	}

	public String getmGestureId() {
		return mGestureId;
	}

	public void setmGestureId(String gestureId) {
		mGestureId = gestureId;
	}

	/**
	 * 通过此方法销毁开启的Activty
	 */
	public void deleteActivity(String name) {
		// After each removal i is decreased, so the element that shifted into that slot is checked
		// too. Every activity of the named class is finished and removed.
		for (int i = 0; i < mActivityList.size(); i++) {

			if (mActivityList.get(i).getClass().getName().equals(name)) {

				mActivityList.get(i).finish();
				mActivityList.remove(i--);
			}
		}
	}

	public void onInitialize() {
		this.mListener.onSDKInitialize();
	}

	public void doOnResume() {
		// Each lifecycle forwarder does nothing until a third-party manager is set.
		if (mThirdManager != null) {
			mThirdManager.Resume();
		}
	}

	public void doOnPause() {
		if (mThirdManager != null) {
			mThirdManager.pause();
		}
	}

	public void doOnDestory() {
		if (mThirdManager != null) {
			mThirdManager.destroy();
		}
	}


	/**
	 * Returns the saved "extra_name" preference, or "" when it is not set.
	 */
	public String getWxName() {
		String name = GSPreferenceTool.getString(getInstance().getCurrentActivity(), "extra_name", "");
		if (name.equals("")) {
			name = "";
		}
		return name;
	}

	public String getWxIconUrl() {
		String url = GSPreferenceTool.getString(getInstance()
				.getCurrentActivity(), "avatar_url", "");
		if (url.equals("")) {
			url = "";
		}
		return url;
	}

	public void onThirdLoginOut() {
		if (mThirdManager != null) {
			mThirdManager.onThirdLoginOut();
		}
	}

	/**
	 * Returns false when there is no active network.
	 */
	public boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	// 检测软件版本号用到的方法
	public int getVersionCode(Context mContext) {
		// Reads versionCode from the package info of the given context.
		return this.getPackageInfo(mContext).versionCode;
	}

	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}

	/**
	 * Static, so it survives exit.
	 */
	private static String bascUrl;

	public static void setUrl(String url) {
		bascUrl = url;
	}

	public static String getUrl() {
		return bascUrl;
	}

	static {
		// Runs when the class is first initialised. If the library cannot be loaded,
		// System.loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("cqtv");
	}

	private static String signStr;

	/**
	 * 设置要检测的管道路径，以##分隔
	 * @param type
	 */
	public static void setSignStr(String type) {
		// Paths are separated by "##"; checkPipes logs the first three entries.
		signStr = type;
	}

	/**
	 * 检测管道文件是否存在
	 */
	public static boolean checkPipes() {
		// Splits the string on "##" and returns true as soon as one path exists. An empty or unset
		// string returns false.
		if (!TextUtils.isEmpty(signStr)) {
			String[] allpaths = signStr.split("##");
			PrintUtils
					.i("===================== FIRST ==========================" + allpaths[0]);
			PrintUtils
					.i("===================== SECOND ==========================" + allpaths[1]);
			PrintUtils
					.i("===================== THIRD ==========================" + allpaths[2]);
			for (int i = 0; i < allpaths.length; i++) {
				String pipes = allpaths[i];
				File qemu_socket = new File(pipes);
				if (qemu_socket.exists()) {
					PrintUtils
							.i("===================== FIND POPES ==========================");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 接收handler发过来的信息
	 */
	public final Handler mPayHandler = new Handler() {
		// The handler is created when the instance is built, and its no-argument constructor binds
		// it to that thread's Looper. It dispatches on msg.what, shows unknown codes as a toast,
		// and swallows any RuntimeException so one failing step does not stop it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 0) {
					Toast.makeText(
							mCurActivity.getApplicationContext(),
							"初始化失败",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 123) {
					requestLogin();
				} else if (msg.what == 1000) {
					// Replays a tourist or account login only while Login_sdkfailed is set, then
					// clears that flag.
					if (Login_sdkfailed == true) {
						is_comment = true;
						if (getAccountType().equals("tourist")) {
							PrintUtils
							.i("============= 走的1000方法  游客登录 ================");
							mListener.TouristLogin();
						} else if (getAccountType().equals("account")) {
							mListener.SDKAccountLogin();
						}
						Login_sdkfailed = false;
					}

				} else if (msg.what == 5003) {
					// Resumes a payment that openPay deferred, then clears the pending flag.
					if (is_loadpay) {
						ToCheck();
						is_loadpay = false;
					}
				} else if (msg.what == 5004) {
					if (getAccountType().equals("tourist")) {
						
						PrintUtils
						.i("============= 走的5004方法  游客登录 ================");
						mListener.TouristLogin();

					} else {
						// Warns only when a payment was pending and nobody is logged in;
						// is_loadpay is cleared in both cases.
						if (getAccountType().equals("") && is_loadpay) {
							Toast.makeText(
									mCurActivity,
									"支付前请先登陆",
									Toast.LENGTH_SHORT).show();
						}
						is_loadpay = false;
					}
				} else if (msg.what == 7000) { 
					Toast.makeText(getCurrentActivity(),
							"游客账号无法支付，请登陆小米账号支付", Toast.LENGTH_SHORT)
					.show();
				} else if (msg.what == 8000) {

				} else if (msg.what == 9000) {
					Toast.makeText(
							mCurActivity,
							"SDK初始化超时",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 9001) {

				} else if (msg.what == 9002) {
					if (mdialog == null) {
					} else {
						mdialog.dismiss();
					}

				} else if (msg.what == 9003) {
					// The field gets "tourist" while the preference gets "游客", and then the guest
					// login request starts.
					accountType = "tourist";
					// 记录登陆方式
					GSPreferenceTool.putString(mCurActivity,"accounttype","游客");
					requestLogin();
				} else if (msg.what == 9004) {

					// Requires mIxnoNexLogin, which openLogin sets.
					mIxnoNexLogin.openLoging();

				} else if (msg.what == 1111) {
					// Text comes from needHandlerShow in msg.obj.
					String show = (String) msg.obj;
					Toast.makeText(mCurActivity, show + "", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							mCurActivity,
							msg.what + "",
							Toast.LENGTH_SHORT).show();
				}

			} catch (RuntimeException e) {

			}
		}
	};
	
	/**
	 * Lets callers on any thread show a toast by going through the handler's thread.
	 */
	public void needHandlerShow(String str){
		Message mess=Message.obtain();
		mess.what=1111;
		mess.obj=str;
		mPayHandler.sendMessage(mess);
		
		
	}

	public void SDKInit(){
		if (this.mListener != null) {
			this.mListener.onSDKInitialize();
		}
	}

	public String getChannelName(int channel_id) {
		// Ids without a case, such as 1022 or 1023, keep the default name set before the switch.
		String channelName = "UEMobile";

		switch (channel_id) {
		case 1000:
			channelName = "UEMobile";
			break;
		case 1001:
			channelName = "UE";
			break;
		case 1002:
			channelName = "TCL";
			break;
		case 1003:
			channelName = "weijing";
			break;
		case 1004:
			channelName = "jimi";
			break;
		case 1005:
			channelName = "appstore";
			break;
		case 1006:
			channelName = "znds";
			break;
		case 1007:
			channelName = "huanwang";
			break;
		case 1008:
			channelName = "safa";
			break;
		case 1009:
			channelName = "haixin";
			break;
		case 1010:
			channelName = "damai";
			break;
		case 1011:
			channelName = "leshi";
			break;
		case 1012:
			channelName = "HUAWEI";
			break;
		case 1013:
			channelName = "weilaidianshi";
			break;
		case 1014:
			channelName = "Kukai";
			break;
		case 1015:
			channelName = "AliTv";
			break;
		case 1016:
			channelName = "Aiyouxi";
			break;
		case 1017:
			channelName = "Wangsu";
			break;
		case 1018:
			channelName = "Migu";
			break;
		case 1019:
			channelName = "Fengxing";
			break;
		case 1020:
			channelName = "shiboyun";
			break;
		case 1021:
			channelName = "qibo";
			break;
		case 1024:
			channelName = "Migu2";
			break;
		}

		return channelName;
	}

	/**
	 * Requests init again whatever the current session is. Success sets autoAccount to 1 and, when
	 * initchange_suc is false, replays the login: tourist posts 9003, while account and weixin
	 * both post 9004.
	 */
	public void cleaner() {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("platform", "2");
		map.put("device_code", Device.getDeviceId(mCurActivity));
		map.put("device_name", StringFilter(Device.getDeviceName()));
		map.put("channel_id", IxnoNexCommon.getInstance().getAppChannel()
				+ "");
		map.put("game_id", IxnoNexCommon.getInstance().getAppId() + "");

		final String url = NetWorkUrlTool.initUrl(mCurActivity,
				"application/init?", map);

		GSRequestTool.startRequest(mCurActivity, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {
				return true;
			}

			@Override
			public String onRequestStart() {

				// For channel 1013 the session becomes "null", which init and getSession treat as
				// missing until the response stores a new one.
				if (channel == 1013) {
					setSession("null");
				}
				return url;
			}

			@Override
			public void onRequestFinish(Object object) {
				onDeviceReportCompletedNew((JSONObject) object);
				autoAccount = 1;
				if (!initchange_suc) {
					if (accountType.equals("tourist")) {
						mPayHandler.sendEmptyMessage(9003); // 游客登录
					} else if (accountType.equals("account")) {
						mPayHandler.sendEmptyMessage(9004);
					}else if (accountType.equals("weixin")) {
						mPayHandler.sendEmptyMessage(9004);
					}
					initchange_suc = true;
				}
			}

			@Override
			public void onRequestFailed(String errorMsg) {
				// On failure, any queued login replay messages are dropped before the error is
				// shown.
				mPayHandler.removeMessages(9003);
				mPayHandler.removeMessages(9004);
				needHandlerShow(errorMsg);

			}

		});
	}

}
