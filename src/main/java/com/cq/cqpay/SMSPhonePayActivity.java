/*
 * Collects a mobile number and an SMS verification code through an on-screen digit keypad and
 * submits an SMS payment in two requests. Keypad buttons carry integer tags 1–13, and
 * YYKeyboardTool calls back onYYKeyDown, onViewSelect, onViewUnSelect and onYYKeyUp, which swap
 * per-tag backgrounds. onYYKeyUp also types digits, deletes, requests a code or pays. getYZM sends
 * the phone number, stores the returned order number and server price in fields, and starts a
 * 60-second countdown on the code button; requestPay later sends those fields with the typed code.
 * mAlive, cleared in onDestroy, stops the countdown thread and is reported through
 * getActivityRunnable.
 */
package com.cq.cqpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.gs.GSActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements YYKeyCallback for keypad events and RequestResultInterface for the onResult and
 * onFailed callbacks.
 */
public class SMSPhonePayActivity extends GSYJActivity implements YYKeyCallback,RequestResultInterface{
		
	private MyEditText mSMSPhoneEditText,mSMSCodeEditText;//手机号和验证码
	/**
	 * Volatile because the countdown thread reads it off the UI thread; once it is false that loop
	 * exits and the getActivityRunnable methods report false.
	 */
	private volatile boolean mAlive = true;
	private TextView sms_phone_sure_tv,mPhoneTextView;
	
	/**
	 * Both values are set only by a successful code request in getYZM and are sent by requestPay;
	 * before that the price is 0 and the order number is null.
	 */
	private int mPrice_server = 0;
	private String mSMSOrderNo;//三个参数用来提交
	
	private LinearLayout mShowLayout;//显示或不显示
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_phone);	
		mAlive = true;
	}		
	
	/**初始化*/
	@Override
	public void onInit() {
		super.onInit();	
		
		mPhoneTextView =  (TextView) findViewById(R.id.sms_phone_num);	
		mShowLayout = (LinearLayout) findViewById(R.id.sms_show_phone);
		
		mSMSPhoneEditText = (MyEditText) findViewById(R.id.sms_phone_code_et);
		mSMSCodeEditText = (MyEditText) findViewById(R.id.sms_code_et);	
		mSMSCodeEditText.setHintTextColor(Color.rgb(137, 230, 177));
		
		//改变hint字体大小
		YYEdittextTools.changeMyEditTextHintSize(mSMSPhoneEditText, this, "请输入移动,联通,电信手机号");
		YYEdittextTools.changeMyEditTextHintSize(mSMSCodeEditText, this, "请输入验证码");
		
		
		//给编辑框设置背景
		ImgTool.adaptLowAPI(mSMSPhoneEditText, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.edit_1)));
		ImgTool.adaptLowAPI(mSMSCodeEditText, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.edit_2)));
		
		//设置手机号限制11位就无法输入
		mSMSPhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

		// Container whose child views form the keypad handed to YYKeyboardTool below.
		LinearLayout mSMSLinearLayout = (LinearLayout) this.findViewById(R.id.sms_linearlayout_keyCode);
		
		sms_phone_sure_tv = (TextView) findViewById(R.id.sms_phone_sure_tv);
		
		// Both fields get the same key listener, which keeps the cursor at the end and rebinds the
		// keypad to whichever field has focus.
		controllEditText(mSMSCodeEditText);
		controllEditText(mSMSPhoneEditText);
		
		YYKeyboardTool.getInstance().setCallback(mSMSLinearLayout, this);
		
		//设置默认手机号码
		if(Constants.DEBUG)
			mSMSPhoneEditText.setText("13800000000");
		
		//设置价格
		TextView tView = (TextView) findViewById(R.id.sms_phone_price);
		tView.setText(IxnoNexCommon.getInstance().getPrice()+"");
		
		//初始化gyl YYkeyTool设置按键不能用
		YYKeyboardTool.getInstance().setEnable(sms_phone_sure_tv, false);
		YYKeyboardTool.getInstance().setmBindingView(mSMSPhoneEditText);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super so the countdown thread ends within about a second and
		// getActivityRunnable returns false.
		mAlive = false;
		YYKeyboardTool.purge();
	}
	
	/**控制editText焦点出现和消失时的显示效果*/
	@Override
	public void onButtonClick(View view) {
		super.onButtonClick(view);
	}
	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
		// Only the two input fields change background here; other views keep whatever the
		// superclass sets.
		if(v == mSMSPhoneEditText || v == mSMSCodeEditText){
			ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.edit_1)));
		
		}	
	}
	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);
		if(v == mSMSPhoneEditText || v == mSMSCodeEditText){
			ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.edit_2)));
		}
	}
	
	/**对编辑框进行按键的控制*/
	public void controllEditText(final MyEditText editText){
		// Returns true for every key except back, so the listener consumes keys and the field does
		// not receive them directly. Digits arrive only through the keypad.
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//进入方法--设定焦点选择ok键好用。
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Both press phases go to YYKeyboardTool before the switch, for every key
					// code.
					YYKeyboardTool.getInstance().okKeyDown(keyCode);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					YYKeyboardTool.getInstance().okKeyUp(keyCode);
				}			
				
				 
				
				switch (keyCode) {
				// Left hides the cursor while held and then falls through to the arrow-key case,
				// so it also moves the selection to the end.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						editText.setCursorVisible(false);
						
					}else if (event.getAction() == KeyEvent.ACTION_UP) {
						editText.setCursorVisible(true);							
					}
					//左键同样需要把光标移到末尾
					
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_DPAD_UP://上 下左右
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// The selection moves to the end of the focused field and that field becomes
					// the keypad target, so typed digits go where focus is.
					if(mSMSPhoneEditText.hasFocus()){
						mSMSPhoneEditText.setSelection(mSMSPhoneEditText.getText().length());
						YYKeyboardTool.getInstance().setmBindingView(mSMSPhoneEditText);
						
					}
					else if(mSMSCodeEditText.hasFocus()){
						mSMSCodeEditText.setSelection(mSMSCodeEditText.getText().length());
						YYKeyboardTool.getInstance().setmBindingView(mSMSCodeEditText);
					}

					break;
					
				// Returning false leaves back to the activity, which reaches onBackPressed.
				case KeyEvent.KEYCODE_BACK:
					return false;
					
				default:
					break;
				}
				return true;
			}
		});		
	
	}
	
	
	
	
	
	
	/**普通的按住效果*/
	@Override
	public void onYYKeyDown(View v) {
		// Tags follow keypad order: 1–3 are digits one to three, 4 is delete, 5–7 are four to six,
		// 8 is zero, 9–11 are seven to nine, 12 is get code and 13 is pay. Tag t uses index t-1,
		// so tag 8 picks zero_3.
		int tag = (Integer) v.getTag();
		
		int mBitmapThree[] = {R.drawable.one_3,R.drawable.two_3,R.drawable.three_3,R.drawable.arrow_back_3,
				R.drawable.four_3,R.drawable.five_3,R.drawable.six_3,R.drawable.zero_3,
				R.drawable.seven_3,R.drawable.eight_3,R.drawable.nine_3,R.drawable.get_code_3,
				R.drawable.pay_now_2};
		
		// Views tagged outside 1–13 are left unchanged, which also keeps the array index in range.
		if(tag > 0 && tag<=13)
			ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapThree[tag - 1])));
	}
	/**普通的普通效果*/
	@Override
	public void onViewSelect(View view) {
		// Uses the field table mBitmapTwo, which onYYKeyUp also uses to restore the selected look.
		int tag = (Integer) view.getTag();
		if(tag > 0 && tag<=13)
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapTwo[tag - 1])));
	}
	/**普通按钮的原生效果*/
	@Override
	public void onViewUnSelect(View view) {
		int mBitmapOne[] = {R.drawable.one_1,R.drawable.two_1,R.drawable.three_1,R.drawable.arrow_back_1,
				R.drawable.four_1,R.drawable.five_1,R.drawable.six_1,R.drawable.zero_1,
				R.drawable.seven_1,R.drawable.eight_1,R.drawable.nine_1,R.drawable.get_code_1,
				R.drawable.pay_now_1};
		int tag = (Integer) view.getTag();
		
		if(tag > 0 && tag<=13)
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapOne[tag - 1])));
		// While the code button shows countdown digits its text is non-empty, so leaving it shows
		// the red disabled style in place of the plain one set just above.
		if(tag == 12){
			TextView tView = (TextView)view;
			if(!tView.getText().toString().equals("")){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(this,  R.drawable.get_code_null)));
				tView.setTextColor(Color.RED);
			}
		}
	}
	
	/**
	 * Selected-state backgrounds indexed by tag-1, like the other tables.
	 */
	int[] mBitmapTwo = {R.drawable.one_2,R.drawable.two_2,R.drawable.three_2,R.drawable.arrow_back_2,
	R.drawable.four_2,R.drawable.five_2,R.drawable.six_2,R.drawable.zero_2,
	R.drawable.seven_2,R.drawable.eight_2,R.drawable.nine_2,R.drawable.get_code_2,
	R.drawable.pay_now_3};
	
	//添加输入的手机号码
	public void addEditTextString(int append){
		//输入某一个框时将确定按钮设置成灰色不能点击
		ImgTool.adaptLowAPI(sms_phone_sure_tv, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.pay_now_0_1)));
		// Any keypad edit first disables the pay button; it is re-enabled below only if both
		// fields end up non-empty.
		YYKeyboardTool.getInstance().setEnable(sms_phone_sure_tv, false);
		
		// Stays null when neither field has focus, and then the edit is dropped.
		MyEditText editText = null;
		if(mSMSCodeEditText.hasFocus()) {
			editText = mSMSCodeEditText;
		}
		else if(mSMSPhoneEditText.hasFocus()){
			editText = mSMSPhoneEditText;
		}
		
		if(editText != null){
			String text = editText.getText().toString();
			// A negative value deletes the last character and does nothing on an empty field; any
			// other value is appended as its decimal digits.
			if(append < 0){
				if(text.length() > 0)
					text = text.substring(0, text.length() - 1);	
			}
			else{
				text = editText.getText().toString() + append;
			}
			
			// Phone text longer than 11 characters is discarded: with 11 digits already entered,
			// another digit leaves the field as it was, matching the LengthFilter set in onInit.
			if(editText == mSMSPhoneEditText && text.length()>11);
				
			else{
				editText.setText(text);
				editText.setSelection(text.length());
				
				//判断手机号和验证码均不为空才可以点的
				if(mSMSCodeEditText.getText().length()>0&&mSMSPhoneEditText.getText().length()>0){
					ImgTool.adaptLowAPI(sms_phone_sure_tv, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.pay_now_1)));
					YYKeyboardTool.getInstance().setEnable(sms_phone_sure_tv, true);
				} 
			}
		}
	}
	
	
	
	/**完成输入编辑框的逻辑判断和处理*/
	@Override
	public void onYYKeyUp(View view) {
		// Example mapping: tag 5 gives append 4, tag 4 gives -1 and deletes, and tags 12 and 13
		// trigger actions instead of text.
		int tag = (Integer) view.getTag();
		if(tag > 0 && tag<=13){			
			int append = -1;
			switch (tag) {
			case 1:append=1;break;
			case 2:append=2;break;
			case 3:append=3;break;
			case 4:append=-1;break;
			case 5:append=4;break;
			case 6:append=5;break;
			case 7:append=6;break;
			case 8:append=0;break;
			case 9:append=7;break;
			case 10:append=8;break;
			case 11:append=9;break;
			case 12:
				// The code button is disabled before the request so repeated presses cannot start
				// a second countdown. An empty phone field re-enables it and shows a prompt.
				if(!this.mSMSPhoneEditText.getText().toString().equals("")){			
					//设定该键失效，不能多次点击,还原该按钮
					YYKeyboardTool.getInstance().setEnable(view, false);
					ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(this,  R.drawable.get_code_2)));
					//不执行添加方法
					getYZM((TextView)view);	
					}
					else{
						Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
						YYKeyboardTool.getInstance().setEnable(view, true);
					}
					break;
			case 13:requestPay();
					break;
			default:
				break;
			}
			
			//换回原来的颜色
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapTwo[tag - 1])));
			
			// Only tags 1–11 edit text; for 12 and 13 append keeps its default and is not used.
			if(tag<12)
				addEditTextString(append);
		}
	}
	
	//显示等待时间
	private void showWaitMinutes(final Handler handler){
		//开启一个线程
		new Thread() {
			// Sends 61 messages, with what going from 60 down to 0, one per second. If mAlive goes
			// false, the loop stops early and the final 0 may not be sent.
			public void run() {
				if(mAlive){
				for(int w = 60;w>=0 && mAlive;w--){
					Message message = new Message();
					message.what = w;
					handler.sendMessage(message);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				}
			};
		}.start();
		
	}
	
		
		
	//点击按钮获取验证码
	public void getYZM(final TextView view){
		
		// Exactly 11 characters are required. Any other length shows a format error and re-enables
		// the button without starting the countdown or the request.
		if(mSMSPhoneEditText.getText().length()==11){
			final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
			final Activity activity = this;
			
			// The Handler is created here and bound to the calling thread's looper, so the
			// countdown updates run on that thread.
			showWaitMinutes(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Values 1–60 show the remaining seconds. The button gets a highlighted style
					// when the keypad's current view is this button, and a red disabled style
					// otherwise. A value of 0 clears the text and re-enables the button.
					if(msg.what >0 && msg.what<=60){
						if(YYKeyboardTool.getInstance().getNowView() == view){
							ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(activity, R.drawable.get_code_blue_null_0)));
							view.setTextColor(Color.WHITE);
						}else{
							ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(activity,  R.drawable.get_code_null)));
							YYKeyboardTool.getInstance().setEnable(view, false);//红色不可点击
							view.setTextColor(Color.RED);
						}
						view.setText(msg.what+"");//显示数字	
					}else if(msg.what ==0){
						view.setText("");
						if(YYKeyboardTool.getInstance().getNowView() == view)
							ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(activity, R.drawable.get_code_2)));
						else
							ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(activity,  R.drawable.get_code_1)));
						YYKeyboardTool.getInstance().setEnable(view, true);//可以再点击了
					}
					
					//改变数字的字体大小
					YYEdittextTools.changeTextSize(view, SMSPhonePayActivity.this);
				}
			});
			
			
			GSRequestTool.startRequest(this, new GSRequestInterface() {
				
				@Override
				public String onRequestStart() {
					// The game order number was read once before the countdown and captured, while
					// the phone number is read when onRequestStart runs.
					Map<String, String> map = new HashMap<String, String>();
					map.put("product_id", IxnoNexCommon.getInstance().getProductName());
					map.put("extra_params",IxnoNexCommon.getInstance().getProductEx());//获取的值
					map.put("phone", mSMSPhoneEditText.getText().toString());
					map.put("out_order_no", morder_server);//游戏订单号
					
					return NetWorkUrlTool.initUrl(activity, "pay/SMSPay/request?", map);
				}
				
				@Override
				public void onRequestFinish(Object object) {	
					// A JSONObject is treated as an error reply, and its error_msg is shown if
					// present. Objects without one are ignored.
					if(object instanceof JSONObject){
						JSONObject jsonObject = (JSONObject) object;
						if(jsonObject.has("error_msg")){
							try {
								Toast.makeText(activity, jsonObject.getString("error_msg"),Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					else if(object instanceof JSONArray){
						JSONArray jsonArray = (JSONArray) object;			
						
						// Success requires at least seven elements with element 6 equal to 1.
						// Element 4 becomes the payment order number and element 3 the server
						// price. Any other array is ignored without a message.
						try {
							// 判断返回的数据长度和最后一项是否成功
							if (jsonArray.length()>=7&&jsonArray.getInt(6) == 1) {								
								
								// Focus moves to the code field so the keypad types the
								// verification code next.
								mSMSCodeEditText.setFocusableInTouchMode(true);
								mSMSCodeEditText.setFocusable(true);
								mSMSCodeEditText.requestFocus();
								
								mSMSOrderNo = jsonArray.getString(4);//设置支付的订单
								mPrice_server = jsonArray.getInt(3);//获取后台的钱
								mPhoneTextView.setText(mSMSPhoneEditText.getText().toString());
								mShowLayout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(activity, "获取数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onRequestFailed(String error) {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public boolean getActivityRunnable() {
					return mAlive;
				}
			});
		}
		else{
			Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
			YYKeyboardTool.getInstance().setEnable(view, true);//可以再点击了
		}
		
		
	}
	
	
	
	//点击按钮开始支付
	public void requestPay(){	
		final GSActivity activity = this;
		GSRequestTool.startRequest(this, new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				// Sends the order number and price from getYZM with the typed phone and code. If
				// no code request has succeeded, these hold their defaults of null and 0.
				map.put("order_no", mSMSOrderNo);//获取的值
				map.put("mz", mPrice_server+"");//获取的值
				map.put("mob", mSMSPhoneEditText.getText().toString());
				map.put("yzmcode", mSMSCodeEditText.getText().toString());//验证码
				
				return NetWorkUrlTool.initUrl(activity, "pay/SMSPay/sendValidateCode?", map);
			}
			

			@Override
			public void onRequestFinish(Object object) {
				JSONArray jsonArray = null;
				
				if(object instanceof JSONArray){
					jsonArray = (JSONArray) object;
					try {
						// Status "0000" in element 0 opens the SMS waiting screen and returns;
						// otherwise element 1 is shown as the message. A JSON error on the first
						// read still falls through to that toast.
						if (jsonArray.getString(0).equals("0000")) {				
							//跳转查询界面
						     showWaittingActivity(activity,"sms");//显示短信的等待

							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						Toast.makeText(activity, jsonArray.getString(1),Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestFailed(String error) {
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}
	
	
	
	
	
	
	
	
	/**
	 * A result closes this screen.
	 */
	@Override
	public void onResult() {
		finish();
	}
	
	@Override
	public void onFailed() {
		
	}
	
	/**
	 * Active only while this screen is alive and HandleResultActivity.statActivity is non-null.
	 */
	@Override
	public boolean getActivityRunnable() {
		return mAlive && HandleResultActivity.statActivity !=null;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, and a press shows a toast.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			Toast.makeText(this, "监听到点击事件1", Toast.LENGTH_SHORT).show();
		return true;
	}
	
	//重写返回回调函数
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back reopens the gateway selection screen and finishes this one.
		Intent intent = new Intent();
		intent.setClass(this, MoreNewSelectGatewayActivity.class);
		startActivity(intent);
		finish();
	}
}
