/*
 * Runs a TV-style credit card payment screen where a focus-driven on-screen keypad fills four
 * fields: card number, expiry, CVV2 and reserved phone. onYYKeyUp maps each keypad tag to a digit,
 * delete, next-field or pay action. addEditTextString edits whichever field has focus, formats the
 * card number in groups of four, and enables the pay key once all fields are non-empty. The next
 * key on the card field runs getBankName, which moves focus on to the expiry field only when a
 * bank name comes back. The pay key sends the payment request, then shows a waiting screen or
 * opens SMS code entry; mAlive lets in-flight requests see that the screen is gone.
 */
package com.cq.cqpay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.gs.GSPreferenceTool;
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

public class YeePayCreditActivity extends GSYJActivity implements YYKeyCallback, RequestResultInterface{
	/**
	 * Cleared in onDestroy; both request callbacks return it from getActivityRunnable so
	 * GSRequestTool can tell whether this screen is still alive.
	 */
	private boolean mAlive=true;
	private MyEditText yeepay_credit_cardnum_et;
	private MyEditText yeepay_credit_deadline_et;
	private MyEditText yeepay_credit_cvv2_et;
	private MyEditText yeepay_credit_phonenum_et;
	private TextView mSureTextView;
	private TextView mShowBankName;

	
	/**
	 * Selected-state images for the 13 keypad keys, indexed by tag minus one; the two local arrays
	 * in onYYKeyDown and onViewUnSelect use the same order for pressed and unselected images.
	 */
	private int[] mBitmapTwo = new int[]{
			R.drawable.one_2, R.drawable.two_2, R.drawable.three_2, R.drawable.arrow_back_2, 
			R.drawable.four_2, R.drawable.five_2, R.drawable.six_2, R.drawable.zero_2, 
			R.drawable.seven_2, R.drawable.eight_2, R.drawable.nine_2, R.drawable.next_line_2, 
			R.drawable.pay_now_3
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uepay_creditcard);
	}
	
	/**
	 * Binds and styles the fields, puts the price on screen, attaches the keypad callback and
	 * starts with the pay key disabled.
	 */
	@Override
	public void onInit() {
		super.onInit();
		
		yeepay_credit_cardnum_et = (MyEditText) findViewById(R.id.yeepay_credit_cardnum_et);
		yeepay_credit_deadline_et = (MyEditText) findViewById(R.id.yeepay_credit_deadline_et);
		yeepay_credit_cvv2_et = (MyEditText) findViewById(R.id.yeepay_credit_cvv2_et);
		yeepay_credit_phonenum_et = (MyEditText) findViewById(R.id.yeepay_credit_phonenum_et);
		yeepay_credit_deadline_et.setHintTextColor(Color.rgb(0x89, 0xe6, 0xb1));
		yeepay_credit_cvv2_et.setHintTextColor(Color.rgb(0x89, 0xe6, 0xb1));
		yeepay_credit_phonenum_et.setHintTextColor(Color.rgb(0x89, 0xe6, 0xb1));
		
		YYEdittextTools.changeMyEditTextHintSize(yeepay_credit_cardnum_et, this, "请输入银行卡号");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_credit_deadline_et, this, "卡正面有效期,如01/04,就输入0104");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_credit_cvv2_et, this, "请输入cvv2码");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_credit_phonenum_et, this, "请输入银行预留手机号");
		
		// A max length of 0 adds no length filter, so expiry and CVV2 are not capped here.
		this.initEditText(yeepay_credit_cardnum_et, "请输入银行卡号", 19);
		this.initEditText(yeepay_credit_deadline_et, "卡正面有效期,如01/04,就输入0104", 0);
		this.initEditText(yeepay_credit_cvv2_et, "请输入cvv2码", 0);
		this.initEditText(yeepay_credit_phonenum_et, "请输入银行预留手机号", 11);
		mSureTextView = (TextView) findViewById(R.id.yeepay_credit_sure_tv);
		mShowBankName = (TextView) findViewById(R.id.yeepay_credit_bankname_tv);
		mShowBankName.setVisibility(View.INVISIBLE);
		
		
		// Prefills every field in debug builds, so the next digit key press can enable pay at
		// once.
		if(Constants.DEBUG){
			yeepay_credit_cardnum_et.setText("4111111111111111");
			yeepay_credit_deadline_et.setText("0919");
			yeepay_credit_cvv2_et.setText("123");
			yeepay_credit_phonenum_et.setText("13800000000");
		}
		
		LinearLayout mCreditCardLinearLayout = (LinearLayout) findViewById(R.id.yeepay_credit_pay_lineralayout);
		// Routes keypad focus and key events from this container to the YYKeyCallback methods
		// below.
		YYKeyboardTool.getInstance().setCallback(mCreditCardLinearLayout, this);
		TextView textView = (TextView) findViewById(R.id.yeepay_credit_money_tv);
		textView.setText("" + IxnoNexCommon.getInstance().getPrice());
		YYKeyboardTool.getInstance().setEnable(mSureTextView, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending request callbacks read this through getActivityRunnable.
		mAlive = false;
	}
	
	@Override
	public void onButtonClick(View tmpView) {
		super.onButtonClick(tmpView);
	}

	@Override
	public void onButtonFocus(View tmpView) {
		super.onButtonFocus(tmpView);
	}

	@Override
	public void onButtonUnFocus(View tmpView) {
		super.onButtonUnFocus(tmpView);
	}
	
	@Override
	public void onYYKeyDown(View v) {
		int ID =(Integer)v.getTag();
		int[] mBitmapThree = new int[]{
				R.drawable.one_3, R.drawable.two_3, R.drawable.three_3, R.drawable.arrow_back_3, 
				R.drawable.four_3, R.drawable.five_3, R.drawable.six_3, R.drawable.zero_3, 
				R.drawable.seven_3, R.drawable.eight_3, R.drawable.nine_3, R.drawable.next_line_3, 
				R.drawable.pay_now_2
		};
		// Tags outside 1 to 13 are ignored, which keeps the ID - 1 index within the 13-entry
		// arrays.
		if(ID>0 && ID <= 13){
			ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapThree[ID - 1])));
		}
	}
	
	@Override
	public void onViewSelect(View view) {
		int ID =(Integer)view.getTag();
		if(ID>0 && ID <= 13){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapTwo[ID - 1])));
		}
	}
	
	@Override
	public void onViewUnSelect(View view) {
		int[] mBitmapOne = new int[]{
				R.drawable.one_1, R.drawable.two_1, R.drawable.three_1, R.drawable.arrow_back_1, 
				R.drawable.four_1, R.drawable.five_1, R.drawable.six_1, R.drawable.zero_1, 
				R.drawable.seven_1, R.drawable.eight_1, R.drawable.nine_1, R.drawable.next_line_1, 
				R.drawable.pay_now_1
		};
		int ID =(Integer)view.getTag();
		if(ID>0 && ID <= 13){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapOne[ID - 1])));
		}
	}
	
	/**
	 * Turns a released key into an edit or action. The keys form a 1-2-3-delete, 4-5-6-0,
	 * 7-8-9-next, pay grid, so for example tag 10 gives 10 - 2 = 8 and tag 8 gives 0.
	 */
	@Override
	public void onYYKeyUp(View v) {
		int ID =(Integer)v.getTag();
		int append = -1;
		if(ID>0  && ID <=13){
			switch (ID) {
			case 1:	case 2:	case 3: 
				append = ID;
				break;
			// -1 tells addEditTextString to delete the last character.
			case 4:	append = -1; break;
			case 5:	case 6:	case 7:
				append = ID - 1;
				break;
			case 8:	append = 0; break;
			case 9:	append = (ID - 2); break;
			case 10:case 11:
				append = ID - 2;
				break;
			case 12:
				//下一项:卡号输入完则查询银行名称,否则切换输入框
				if(yeepay_credit_cardnum_et.hasFocus()){
					getBankName();
				}else if(yeepay_credit_deadline_et.hasFocus()){
					yeepay_credit_cvv2_et.requestFocus();
				}else if(yeepay_credit_cvv2_et.hasFocus()){
					yeepay_credit_phonenum_et.requestFocus();
				}else if(yeepay_credit_phonenum_et.hasFocus()){
					yeepay_credit_cardnum_et.requestFocus();
				}
				break;
			// Pay does not check the fields itself; it relies on the pay key having been enabled
			// by addEditTextString.
			case 13:
				DespoitPayNow();
				break;
			default: break;
			}
			// Puts the selected image back after the pressed image set in onYYKeyDown.
			ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, mBitmapTwo[ID - 1])));
			// Only digit keys and delete (tags 1 to 11) edit text; next and pay leave the fields
			// alone.
			if(ID < 12){
				addEditTextString(append);
			}
		}
	}

	/**
	 * 充值
	 */
	private void DespoitPayNow() {
		// The order number is read once, when pay is pressed, and captured for the request built
		// later.
		final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
		GSRequestTool.startRequest(this, new GSRequestInterface() {
			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
			@Override
			public String onRequestStart() {
				final Map<String, String> request = new HashMap<String, String>();
				request.put("product_id", IxnoNexCommon.getInstance().getProductName());
				request.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
				// Spaces come only from the keypad's group-of-four formatting, so removing them
				// gives the plain digits.
				request.put("cardno", yeepay_credit_cardnum_et.getText().toString().replace(" ", ""));
				request.put("validthru", yeepay_credit_deadline_et.getText().toString());
				request.put("cvv2", yeepay_credit_cvv2_et.getText().toString());
				request.put("phone", yeepay_credit_phonenum_et.getText().toString());
				request.put("out_order_no", morder_server);
				
				return NetWorkUrlTool.initUrl(YeePayCreditActivity.this, "pay/yeepay/creditPayRequest?",request);
			}
			@Override
			public void onRequestFinish(Object obj) {
				JSONObject payNowJsObject = (JSONObject) obj;
				String yeepay_order_no = null;
				// An error response moves focus to the field named by the code, then shows the
				// server message; codes with no match just show the message.
				if(payNowJsObject.has("error_code")){
					try {
						int error_code = Integer.valueOf(payNowJsObject.getString("error_code"));
						switch (error_code) {
						case 600020:
							yeepay_credit_cardnum_et.requestFocus();
							break;
						case 600024://有效期,输入信息有误
							yeepay_credit_deadline_et.requestFocus();
							break;
						case 600023://CVV2信息有误
							yeepay_credit_cvv2_et.requestFocus();
							break;
						case 600022:case 601037://银行预留手机号有误
							yeepay_credit_phonenum_et.requestFocus();
							break;
						default://没命中
							break;
						}
						String error = payNowJsObject.getString("error_msg");
						Toast.makeText(YeePayCreditActivity.this, error, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(payNowJsObject.has("smsconfirm")){
					try {
						int smsconfirm = payNowJsObject.getInt("smsconfirm");
						yeepay_order_no = payNowJsObject.getString("orderid");
						// 0 means no SMS step, so the waiting screen follows; any other value
						// opens code entry with the phone and order number, whose YZMOK result
						// finishes this screen in onActivityResult.
						if(smsconfirm == 0){
							showWaittingActivity(YeePayCreditActivity.this, "yeepay");
						}else{
							Intent intent = new Intent();
							intent.setClass(YeePayCreditActivity.this, YZMActivity.class);
							intent.putExtra("Phone", yeepay_credit_phonenum_et.getText().toString());
							intent.putExtra("Order", yeepay_order_no);
							startActivityForResult(intent, 0);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onRequestFailed(String error) {
				Toast.makeText(YeePayCreditActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 提交银行卡号，获取到银行卡名称
	 */
	private void getBankName() {
		// Checks the typed card number; focus stays on the card field unless a valid card returns
		// a non-empty bank name.
		GSRequestTool.startRequest(this, new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				final Map<String, String> request = new HashMap<String, String>();
				request.put("cardno", yeepay_credit_cardnum_et.getText().toString().replace(" ", ""));
				return NetWorkUrlTool.initUrl(YeePayCreditActivity.this, "pay/yeepay/bankcardCheck?",request);
			}
			
			@Override
			public void onRequestFinish(Object obj) {
				// Results that are not JSON objects are ignored without any message.
				if(obj instanceof JSONObject){
					JSONObject jsonObject = (JSONObject) obj;
					try {
						// A missing isvalid key and a JSON parse error both show the same wrong
						// card number toast.
						if(jsonObject.has("isvalid")){
							int isvalid = jsonObject.getInt("isvalid");
							if(isvalid == 0){
								Toast.makeText(YeePayCreditActivity.this, "暂不支持此银行", Toast.LENGTH_SHORT).show();
							}else{
								String bankname = jsonObject.getString("bankname");
								// An empty bank name leaves the label hidden and focus where it
								// was.
								if(!bankname.equals("")){
									mShowBankName.setText(bankname+"信用卡");
									mShowBankName.setVisibility(View.VISIBLE);
									yeepay_credit_deadline_et.requestFocus();
								}
							}
						}else{
							Toast.makeText(YeePayCreditActivity.this, "卡号错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(YeePayCreditActivity.this, "卡号错误", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			@Override
			public void onRequestFailed(String error) {
				Toast.makeText(YeePayCreditActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}
	
	/**
	 * Edits the focused field: append >= 0 adds that digit, and a negative value deletes the last
	 * character. Pay is disabled first and enabled again only at the end, once all four fields
	 * have text.
	 */
	public void addEditTextString(int append) {
		ImgTool.adaptLowAPI(mSureTextView, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.pay_now_0_1)));
		YYKeyboardTool.getInstance().setEnable(mSureTextView, false);
		MyEditText editText = null;
		if(yeepay_credit_cardnum_et.hasFocus()){
			editText = yeepay_credit_cardnum_et;
		}else if(yeepay_credit_deadline_et.hasFocus()){
			editText = yeepay_credit_deadline_et;
		}else if(yeepay_credit_cvv2_et.hasFocus()){
			editText = yeepay_credit_cvv2_et;
		}else if(yeepay_credit_phonenum_et.hasFocus()){
			editText = yeepay_credit_phonenum_et;
		}
		// With no field focused nothing changes, and pay stays disabled.
		if(editText == null) return;
		String string = editText.getText().toString();
		if(append < 0){
			if(string.length() > 0){
				string = string.substring(0, string.length() - 1);
			}
		}else{
			string = editText.getText().toString() + append;
		}
		
		// A 12th phone digit is dropped by reverting to the current text.
		if(editText == yeepay_credit_phonenum_et){
			if(string.length() > 11){
				string = editText.getText().toString();
			}
		}
		
		// Card numbers are kept as groups of four split by spaces. Typing the 4th digit gives
		// "1234 ". Deleting from "1234 5" leaves "1234 ", whose length 5 triggers a second cut to
		// "1234", so the space goes with the digit.
		if(editText == yeepay_credit_cardnum_et){
			if(append < 0){
				if(string.length() > 0){
					if(string.length() == 5 || string.length() == 10 || string.length() == 15){
						string = string.substring(0, string.length() - 1);
					}
				}
			}else{
				// "1234 5678 9012 3456" is 19 characters, so a 17th digit would make 20 and is
				// dropped. The keypad therefore allows at most 16 digits.
				if(string.length() >= 20){
					string = editText.getText().toString();
				}
				if(string.length() == 4 || string.length() == 9 || string.length() == 14){
					string += " ";  
				}
			}
		}
		
		editText.setText(string);
		editText.setSelection(string.length());
		
		// This check runs after the edit, so a delete that empties any field leaves pay disabled.
		if(yeepay_credit_cardnum_et.getText().length() > 0
				&& yeepay_credit_deadline_et.getText().length() > 0
				&& yeepay_credit_cvv2_et.getText().length() > 0
				&& yeepay_credit_phonenum_et.getText().length() > 0){
			ImgTool.adaptLowAPI(mSureTextView, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.pay_now_1)));
			YYKeyboardTool.getInstance().setEnable(mSureTextView, true);
		}
	}
	

	
	
	/**
	 * The key listener sends raw key events to the keypad tool and consumes them, so keys edit the
	 * field only through the keypad callbacks.
	 */
	public void initEditText(MyEditText editText, String hint, int maxLenght) {
		if(maxLenght != 0){
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLenght) });
		}
		editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Down and up events are passed separately so the keypad tool can show press and
				// release states.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					YYKeyboardTool.getInstance().okKeyDown(keyCode);
				}else if(event.getAction() == KeyEvent.ACTION_UP) {
					YYKeyboardTool.getInstance().okKeyUp(keyCode);
				}
				// The cursor is hidden while left is held and shown again on release.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					editText.setCursorVisible(false);
				}else if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					editText.setCursorVisible(true);
				}
				// Back is the only key not consumed, so it still reaches onBackPressed.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Hides the waiting screen, saves the bank name and the entered card details to preferences
	 * with spaces removed from the card number, then closes this screen.
	 */
	public void onResult() {
		hideWaittingActivity();
		GSPreferenceTool.putString(this, "bankname_xyk", mShowBankName.getText().toString());
		GSPreferenceTool.putString(this, "bankname_xyk_num", yeepay_credit_cardnum_et.getText().toString().replace(" ", ""));
		GSPreferenceTool.putString(this, "bankname_xyk_dead_line", yeepay_credit_deadline_et.getText().toString());
		GSPreferenceTool.putString(this, "bankname_xyk_cvv2_num", yeepay_credit_cvv2_et.getText().toString());
		GSPreferenceTool.putString(this, "bankname_xyk_phone_num", yeepay_credit_phonenum_et.getText().toString());
		finish();
	}
	
	/**
	 * Also requires HandleResultActivity.statActivity to be set, in addition to this screen being
	 * alive.
	 */
	public boolean getActivityRunnable() {
		return mAlive && HandleResultActivity.statActivity != null;
	}
	
	public void onFailed(){
		hideWaittingActivity();
	}
	
	/**
	 * After the default back handling, returns to the card-type chooser and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(this, YeePayChooseCardActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only YZMOK closes this screen; any other result leaves the form open for another try.
		switch (resultCode) {
		case YZMActivity.YZMOK:
			finish();
			break;

		default:
			break;
		}
	}
}
