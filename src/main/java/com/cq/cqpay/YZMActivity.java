/*
 * Handles the SMS verification-code step of a bank-card payment, driven by an on-screen keypad
 * worked with a TV remote. onInit takes "Phone" and "Order" from the intent extras (or fixed debug
 * values), masks the 11-digit phone, shows the price and registers the keypad layout with
 * YYKeyboardTool. Keypad views carry Integer tags 1 to 13, which index three image arrays for
 * normal, focused and pressed states. Tags 1 to 11 type digits or delete. Tag 12 requests a code
 * and starts a 60-second countdown, which a background thread drives through myHandler. Tag 13
 * submits the code and, when no error comes back, opens the waiting screen; onResult then sets
 * YZMOK, while bad input sets YZMFAIL.
 */
package com.cq.cqpay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.gs.GSErrorTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.lorlano.ImgTool;
import com.lorlano.MyEditText;
import com.lorlano.YYEdittextTools;
import com.lorlano.YYKeyCallback;
import com.lorlano.YYKeyboardTool;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YZMActivity extends GSYJActivity implements
		YYKeyCallback, RequestResultInterface {
	private static final String TAG = "YZMActivity";

	/**
	 * volatile because the countdown thread reads it. It also answers getActivityRunnable for the
	 * request callbacks and is cleared in onDestroy.
	 */
	private volatile boolean mAlive = false;
	/**
	 * Result codes for the calling activity: YZMFAIL on bad extras, a bad phone or back press,
	 * YZMOK when the payment result arrives.
	 */
	public final static int YZMFAIL = 0;
	public final static int YZMOK = 1;

	private MyEditText yeepay_auth_code_et;
	private TextView yeepay_sms_minutes;
	private TextView yee_pay_sms_phone_num;
	private TextView button_next;
	private TextView button_sure;
	private String morder_server;
	/**
	 * When true, onViewSelect shows the blank countdown background for the get-code button (tag
	 * 12) instead of its focused image.
	 */
	private boolean mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uepay_sms);
		mAlive = true;
	}

	/**
	 * Focused images indexed by tag-1. The order is 1, 2, 3, back, 4, 5, 6, 0, 7, 8, 9, get code,
	 * pay, so tag 4 maps to arrow_back_2. The _1 and _3 arrays use the same order.
	 */
	private int[] mBitmapTwo = { R.drawable.one_2, R.drawable.two_2,
			R.drawable.three_2, R.drawable.arrow_back_2, R.drawable.four_2,
			R.drawable.five_2, R.drawable.six_2, R.drawable.zero_2,
			R.drawable.seven_2, R.drawable.eight_2, R.drawable.nine_2,
			R.drawable.get_code_2, R.drawable.pay_now_3 };

	/**
	 * 初始化
	 */
	@Override
	public void onInit() {
		super.onInit();
		Intent intent = getIntent();
		String PhoneNum = "";
		// Debug builds skip the extras and use fixed phone and order values.
		if (Constants.DEBUG) {
			PhoneNum = "12345678910";
			morder_server = "1234567890";
		} else {
			PhoneNum = "";
			Bundle bundle = intent.getExtras();
			boolean failed = false;
			// Both keys are checked before giving up, so a missing phone and a missing order each
			// send their own error. Any miss, or no extras at all, returns YZMFAIL and finishes;
			// the return skips the view setup.
			if (bundle != null) {
				if (bundle.containsKey("Phone")) {
					PhoneNum = intent.getStringExtra("Phone");
				}else {
					failed = true;
					Toast.makeText(YZMActivity.this, "手机号错误，请重试", Toast.LENGTH_SHORT).show();
					GSErrorTool.sendError("银行卡手机号验证时读取手机号失败", this);
				}
				if (bundle.containsKey("Order")) {
					morder_server = intent.getStringExtra("Order");
				}else {
					failed = true;
					Toast.makeText(YZMActivity.this, "手机号错误，请重试", Toast.LENGTH_SHORT).show();
					GSErrorTool.sendError("银行卡手机号验证时读取订单号失败", this);
				}
			} else {
				failed = true;
			}
			if (failed) {
				setResult(YZMFAIL);
				finish();
				return;
			}
		}
		
		//验证手机号格式
		if (PhoneNum.length() != 11) {
			Toast.makeText(YZMActivity.this, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
			setResult(YZMFAIL);
			finish();
		}else {
			// Keeps the first three and last four digits: "12345678910" becomes "123" + "****" +
			// "8910".
			PhoneNum = PhoneNum.substring(0, 3) + "****" +PhoneNum.substring(7, 11);
			TextView tv = (TextView) findViewById(R.id.yee_pay_sms_phone_num);
			tv.setText(PhoneNum);
			TextView textViewMoney = (TextView) findViewById(R.id.yeepay_sms_money_tv);
			if (Constants.DEBUG) {
				textViewMoney.setText("100");
			}else {
				textViewMoney.setText(IxnoNexCommon.getInstance().getPrice()+"");
			}
			
			LinearLayout linear = (LinearLayout) findViewById(R.id.yeepay_sms_linearlayout);
			// Lets YYKeyboardTool track focus among the layout's views and report key events to
			// this activity's YYKeyCallback methods.
			YYKeyboardTool.getInstance().setCallback(linear, this);
			yeepay_auth_code_et = (MyEditText) findViewById(R.id.yeepay_auth_code_et);
			
			//对手机号输入框设置键盘监听，监听遥控器按键
			yeepay_auth_code_et.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						YYKeyboardTool.getInstance().okKeyDown(keyCode);
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						YYKeyboardTool.getInstance().okKeyUp(keyCode);
					}
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
						yeepay_auth_code_et.setCursorVisible(false);
						return true;
					} else if ((event.getAction() == KeyEvent.ACTION_UP)
							&& (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
						yeepay_auth_code_et.setCursorVisible(true);
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return false;
					}
					return true;
				}
			});
			
			button_next = (TextView) findViewById(R.id.yeepay_sms_next_tv);
			button_sure = (TextView) findViewById(R.id.yeepay_sms_sure_tv);
		}
	}

	/**
	 * Receives countdown values from startTimer. For 1 to 60 the seconds are shown on the get-code
	 * button: white on blue if it has focus, otherwise red and disabled. At 0 the text is cleared,
	 * the get-code image is restored and the button is enabled again.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what > 0 && msg.what <= 60) {
				if (YYKeyboardTool.getInstance().getNowView() == button_next) {
					ImgTool.adaptLowAPI(
							button_next,
							new BitmapDrawable(getResources(), ImgTool.getBitmap(
									YZMActivity.this,
									R.drawable.get_code_blue_null_0)));
					button_next.setTextColor(Color.WHITE);
				} else {
					ImgTool.adaptLowAPI(
							button_next,
							new BitmapDrawable(getResources(), ImgTool.getBitmap(
									YZMActivity.this,
									R.drawable.get_code_null)));
					YYKeyboardTool.getInstance().setEnable(button_next, false);
					button_next.setTextColor(Color.RED);
				}
				
				button_next.setText(msg.what + "");
			} else if (msg.what == 0) {
				button_next.setText("");
				if (YYKeyboardTool.getInstance().getNowView() == button_next) {
					ImgTool.adaptLowAPI(
							button_next,
							new BitmapDrawable(getResources(), ImgTool.getBitmap(
									YZMActivity.this, R.drawable.get_code_2)));
				} else {
					ImgTool.adaptLowAPI(
							button_next,
							new BitmapDrawable(getResources(), ImgTool.getBitmap(
									YZMActivity.this, R.drawable.get_code_1)));
				}
				YYKeyboardTool.getInstance().setEnable(button_next, true);
			}

			// 调整TextView的字体大小
			YYEdittextTools.changeTextSize(button_next, YZMActivity.this);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlive = false;
	}

	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
	}

	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);
	}

	@Override
	public void onYYKeyDown(View v) {
		// Tags must be Integer, or the cast throws. Tags 1 to 13 get their pressed image, e.g. tag
		// 13 shows pay_now_2.
		int viewflag = (Integer) v.getTag();
		int[] mBitmapThree = { R.drawable.one_3, R.drawable.two_3,
				R.drawable.three_3, R.drawable.arrow_back_3,
				R.drawable.four_3, R.drawable.five_3, R.drawable.six_3,
				R.drawable.zero_3, R.drawable.seven_3, R.drawable.eight_3,
				R.drawable.nine_3, R.drawable.get_code_3,
				R.drawable.pay_now_2 };
		if (viewflag > 0 && viewflag <= mBitmapThree.length) {
			ImgTool.adaptLowAPI(
					v,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(
							YZMActivity.this, mBitmapThree[viewflag - 1])));
		}
	}

	@Override
	public void onViewSelect(View v) {
		int viewflag = (Integer) v.getTag();
		if (viewflag > 0 && viewflag <= mBitmapTwo.length) {
			// Tag 12 is the get-code button; mFlag selects its blank background.
			if (viewflag == 12){
				if (mFlag == true) {
					ImgTool.adaptLowAPI(
							v,
							new BitmapDrawable(getResources(), ImgTool.getBitmap(
									YZMActivity.this, R.drawable.get_code_null)));
				}else {
					ImgTool.adaptLowAPI(
							v,
							new BitmapDrawable(getResources(), ImgTool.getBitmap(
									YZMActivity.this, mBitmapTwo[viewflag - 1])));
				}
			}else {
				ImgTool.adaptLowAPI(
						v,
						new BitmapDrawable(getResources(), ImgTool.getBitmap(
								YZMActivity.this, mBitmapTwo[viewflag - 1])));
			}
		}
	}

	@Override
	public void onViewUnSelect(View v) {
		// Normal images, in the same tag order as mBitmapTwo.
		int[] mBitmapOne = { R.drawable.one_1, R.drawable.two_1,
				R.drawable.three_1, R.drawable.arrow_back_1, R.drawable.four_1,
				R.drawable.five_1, R.drawable.six_1, R.drawable.zero_1,
				R.drawable.seven_1, R.drawable.eight_1, R.drawable.nine_1,
				R.drawable.get_code_1, R.drawable.pay_now_1 };
		int viewflag = (Integer) v.getTag();
		if (viewflag > 0 && viewflag <= mBitmapOne.length) {
			ImgTool.adaptLowAPI(
					v,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(
							YZMActivity.this, mBitmapOne[viewflag - 1])));
		}
		// While the get-code button still shows countdown seconds, its normal image is replaced by
		// the blank background with red text.
		if (viewflag == 12){
			TextView btn = (TextView)v; 
			if (!btn.getText().toString().equals("")) {
				ImgTool.adaptLowAPI(
						v,
						new BitmapDrawable(getResources(), ImgTool.getBitmap(
								YZMActivity.this, R.drawable.get_code_null)));
				btn.setTextColor(Color.RED);
			}
			
		}
	}

	@Override
	public void onYYKeyUp(View v) {
		int viewflag = (Integer) v.getTag();
		// Maps the keypad layout to digits, e.g. tag 8 gives 0 and tag 9 gives 7. Tag 4 gives -1,
		// which addEditTextString treats as delete.
		if (viewflag > 0 && viewflag <= mBitmapTwo.length) {
			int n = -1;
			switch (viewflag) {
			case 1:
				n = 1;
				break;
			case 2:
				n = 2;
				break;
			case 3:
				n = 3;
				break;
			case 4:
				n = -1;
				break;
			case 5:
				n = 4;
				break;
			case 6:
				n = 5;
				break;
			case 7:
				n = 6;
				break;
			case 8:
				n = 0;
				break;
			case 9:
				n = 7;
				break;
			case 10:
				n = 8;
				break;
			case 11:
				n = 9;
				break;
			case 12:
				// Checks the masked phone label, not the input field. If it has text, the button
				// is disabled before the countdown and the code request start.
				if (!((TextView) findViewById(R.id.yee_pay_sms_phone_num)).getText().toString().equals("")) {
					YYKeyboardTool.getInstance().setEnable(v, false);
					startTimer();
					getCodeRequest();
					ImgTool.adaptLowAPI(
							v,
							new BitmapDrawable(getResources(), ImgTool.getBitmap(
									YZMActivity.this, R.drawable.get_code_2)));
				} else {
					Toast.makeText(YZMActivity.this, "输入手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
					YYKeyboardTool.getInstance().setEnable(v, true);
				}
				break;
			case 13:
				DespoitPayNow();
				break;
			default:
				break;
			}
			// Every valid tag returns to its focused image once the key is released.
			ImgTool.adaptLowAPI(
					v,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(
							YZMActivity.this, mBitmapTwo[viewflag - 1])));
			// Only tags 1 to 11 edit the text; get code (12) and pay (13) do not.
			if (viewflag < 12) {
				addEditTextString(n);
			}
		}

	}


	/**
	 * 添加字符
	 */
	public void addEditTextString(int n) {
		// Text changes only when the code field has focus; otherwise the key press is ignored.
		MyEditText et = null;
		if (yeepay_auth_code_et.hasFocus()) {
			et = yeepay_auth_code_et;
		}

		if (et != null) {
			String reString = et.getText().toString();
			if (n < 0) {
				if (reString.length() <= 0) {
					return;
				}
				reString = reString.substring(0, reString.length() - 1);
			} else {
				// The check runs before appending, so the field can grow to 12 characters: at
				// length 11 one more digit is added, and at 12 input stops.
				if ((et == yeepay_auth_code_et) && (reString.length() > 11)) {
					return;
				}
				reString = et.getText().toString() + n;
			}
			et.setText(reString);
			et.setSelection(reString.length());
		}
	}

	/**
	 * 开启定时器
	 */
	private void startTimer() {
		// Sends 61 messages, counting from 60 down to 0, one per second. Once mAlive is false the
		// loop runs on without sending or sleeping and ends at once.
		new Thread() {
			public void run() {
				for (int i = 60; i >= 0; i--) {
					if (mAlive) {
						Message msg = new Message();
						msg.what = i;
						myHandler.sendMessage(msg);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
	}

	/**
	 * 获取验证码
	 */
	private void getCodeRequest() {
		// The reply is ignored; only failures are shown, as a toast.
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("order_no", morder_server);
				return NetWorkUrlTool.initUrl(YZMActivity.this,
						"pay/SMSPay/sendValidateCode?", map);
			}

			@Override
			public void onRequestFinish(Object object) {
			}

			@Override
			public void onRequestFailed(String error) {
				Toast.makeText(YZMActivity.this, error, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 确认支付
	 */
	private void DespoitPayNow() {
		// Submits the order number and the typed code to confirm the payment.
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("order_no", morder_server);
				map.put("validatecode", yeepay_auth_code_et.getText()
						.toString());
				return NetWorkUrlTool.initUrl(YZMActivity.this,
						"pay/yeepay/confirmPay?", map);
			}

			@Override
			public void onRequestFinish(Object object) {
				JSONObject json = (JSONObject) object;
				String message = "";
				// An error_code in the reply shows error_msg as a toast. Otherwise the waiting
				// screen opens for result polling.
				if (json.has("error_code")) {
					try {
						message = json.getString("error_msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					 showWaittingActivity(YZMActivity.this, "yeepay");//进入轮询界面
				}
				if (message != "") {
					Toast.makeText(YZMActivity.this, message, Toast.LENGTH_SHORT)
					.show();
				}
				
			}

			@Override
			public void onRequestFailed(String error) {
				Toast.makeText(YZMActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResult() {
		// The payment result arrived, so the caller gets YZMOK.
		setResult(YZMOK);
		finish();
	}

	@Override
	public void onFailed() {
		// 等待界面失败，立即取消它
		hideWaittingActivity();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The caller gets YZMFAIL when the user backs out.
		setResult(YZMFAIL);
	}

	@Override
	public boolean getActivityRunnable() {
		// Request callbacks also stop once HandleResultActivity.statActivity is null.
		return mAlive&&(HandleResultActivity.statActivity != null);
	}
}
