/*
 * Collects a bank card number, ID card number, holder name and phone number on a D-pad driven
 * screen, then sends them with the current order to the server. The card, ID card and phone fields
 * get digits only through an on-screen keypad: YYKeyboardTool reports key presses to onYYKeyDown,
 * onYYKeyUp, onViewSelect and onViewUnSelect, and onYYKeyUp feeds digits into addEditTextString.
 * The name field is typed with the system soft keyboard instead. The keypad's "next" key runs
 * getBankName while the card field has focus, and otherwise steps focus on to the next field. The
 * pay key calls DespoitPayNow, which either shows a waiting screen or opens YZMActivity; mAlive is
 * set in onCreate, cleared in onDestroy and returned by both requests' getActivityRunnable.
 */
package com.cq.cqpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class YeePayDespoitActivity extends GSYJActivity implements
		YYKeyCallback, RequestResultInterface {
	private MyEditText yeepay_despoit_cardnum_et;
	private MyEditText yeepay_despoit_idcard_et;
	private MyEditText yeepay_despoit_usename_et;
	private MyEditText yeepay_despoit_phonenum_et;
	/**
	 * Set when the name field's editor action moves focus to the phone field; the next "next"
	 * keypad release on the phone field is then swallowed once and the flag cleared.
	 */
	private boolean softFlag = false;
	private TextView mSureTextView;
	private TextView mShowBankName;
	private boolean mAlive = true;
	/**
	 * Selected-state key images, indexed by key tag minus one: tags 1-3 are digits 1-3, 4 is
	 * delete, 5-7 are digits 4-6, 8 is 0, 9-11 are digits 7-9, 12 is next and 13 is pay. The
	 * pressed and unselected arrays in onYYKeyDown and onViewUnSelect use the same order.
	 */
	private int[] mBitmapTwo = { R.drawable.one_2,
			R.drawable.two_2, R.drawable.three_2, R.drawable.arrow_back_2,
			R.drawable.four_2, R.drawable.five_2, R.drawable.six_2,
			R.drawable.zero_2,
			R.drawable.seven_2, R.drawable.eight_2, R.drawable.nine_2,
			R.drawable.next_line_2, R.drawable.pay_now_3 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uepay_despoit);
		mAlive = true;
	}
	
	@Override
	public void onInit() {
		// Every findViewById below reads the layout, so setContentView in onCreate must already
		// have run.
		super.onInit();
		yeepay_despoit_cardnum_et = (MyEditText) findViewById(R.id.yeepay_despoit_cardnum_et);
		yeepay_despoit_idcard_et = (MyEditText) findViewById(R.id.yeepay_despoit_idcard_et);
		yeepay_despoit_usename_et = (MyEditText) findViewById(R.id.yeepay_despoit_usename_et);
		yeepay_despoit_phonenum_et = (MyEditText) findViewById(R.id.yeepay_despoit_phonenum_et);
		// The card field allows 23 characters, which is 19 digits plus the four spaces
		// addEditTextString inserts; the ID card field allows 18 and the phone field 11.
		initEditText(yeepay_despoit_cardnum_et,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u043f\ufffd\ufffd\ufffd", 23);
		initEditText(yeepay_despoit_idcard_et,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd", 18);
		initEditText(yeepay_despoit_phonenum_et,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd",
				11);

		yeepay_despoit_idcard_et.setHintTextColor(Color.rgb(137, 230, 177));
		yeepay_despoit_usename_et.setHintTextColor(Color.rgb(137, 230, 177));
		yeepay_despoit_phonenum_et.setHintTextColor(Color.rgb(137, 230, 177));
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_cardnum_et,
				YeePayDespoitActivity.this,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u043f\ufffd\ufffd\ufffd");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_idcard_et,
				YeePayDespoitActivity.this,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_usename_et,
				YeePayDespoitActivity.this,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_phonenum_et,
				YeePayDespoitActivity.this,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd");
		// The name field is not passed to initEditText, so it has no length filter and keeps the
		// key listener set below, which lets typed keys through.
		yeepay_despoit_usename_et
				.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mSureTextView = (TextView) findViewById(R.id.yeepay_despoit_sure_tv);
		mShowBankName = (TextView) findViewById(R.id.yeepay_despoit_bankname_tv);
		mShowBankName.setVisibility(View.INVISIBLE);
		LinearLayout mDespoitCardLinearLayout = (LinearLayout) findViewById(R.id.yeepay_despoit_linearlayout);
		// Registers this activity as the keypad callback for the keys inside this layout.
		YYKeyboardTool.getInstance().setCallback(mDespoitCardLinearLayout, this);
		TextView textView = (TextView) findViewById(R.id.yeepay_despoit_money_tv);
		textView.setText(IxnoNexCommon.getInstance().getPrice() + "");
		// The pay key starts disabled; addEditTextString enables it again only once all four
		// fields are non-empty.
		YYKeyboardTool.getInstance().setEnable(mSureTextView, false);
		YYEdittextTools.myEditTextFocus(yeepay_despoit_cardnum_et);

		yeepay_despoit_usename_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					// Gaining focus switches the field to gray hint, black text and the edit_1
					// background, and forces the soft keyboard open, since the keypad cannot type
					// names.
					public void onFocusChange(View v, boolean hasFocus) {
						if (yeepay_despoit_usename_et.hasFocus()) {
							yeepay_despoit_usename_et
									.setHintTextColor(Color.GRAY);
							yeepay_despoit_usename_et
									.setTextColor(Color.BLACK);
							ImgTool.adaptLowAPI(yeepay_despoit_usename_et, new BitmapDrawable(getResources(),
									ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_1)));
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(yeepay_despoit_usename_et,
									InputMethodManager.SHOW_FORCED);
						} else {
							yeepay_despoit_usename_et
									.setTextColor(Constants.GSGreen);
							yeepay_despoit_usename_et
									.setHintTextColor(Color.rgb(137, 230, 177));
							ImgTool.adaptLowAPI(yeepay_despoit_usename_et, new BitmapDrawable(getResources(),
									ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_2)));
						}
					}
				});

		yeepay_despoit_usename_et.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean ret = false;
				Log.d("event", keyCode + "");
				// D-pad down moves to the phone field and up moves to the ID card field. Other
				// keys return false, so the EditText still handles them, unlike initEditText's
				// listener, which consumes every key except BACK.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN: {
						YYEdittextTools
								.myEdittextUnfocus(yeepay_despoit_usename_et);
						YYEdittextTools.myEditTextFocus(yeepay_despoit_phonenum_et);
						ret = true;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_UP: {
						YYEdittextTools
								.myEdittextUnfocus(yeepay_despoit_usename_et);
						YYEdittextTools.myEditTextFocus(yeepay_despoit_idcard_et);
						ret = true;
						break;
					}
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						ret = false;
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						ret = false;
						break;
					case KeyEvent.KEYCODE_BACK:
						ret = false;
						break;
					}
				}
				return ret;
			}
		});
		yeepay_despoit_usename_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// event is null when the action comes from the soft keyboard
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.d("event", "event3");
					ret = true;
				}
				else if (actionId == EditorInfo.IME_ACTION_NEXT||actionId == 0) {
						YYEdittextTools
								.myEdittextUnfocus(yeepay_despoit_usename_et);
						YYEdittextTools.myEditTextFocus(yeepay_despoit_phonenum_et);
						ret = true;
						softFlag = true;
						Log.d("event", "event5");
				} else if (event != null && event.getAction() == 4) {
					Log.d("event", "event6");
				}
				return ret;
			}
		});

		yeepay_despoit_phonenum_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						InputMethodManager imm = (InputMethodManager) YeePayDespoitActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard because phone digits come from the on-screen
						// keypad.
						if (yeepay_despoit_phonenum_et.hasFocus()) {
							yeepay_despoit_phonenum_et
									.setHintTextColor(Color.GRAY);
							yeepay_despoit_phonenum_et
									.setTextColor(Color.BLACK);
							ImgTool.adaptLowAPI(yeepay_despoit_phonenum_et, new BitmapDrawable(getResources(),
									ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_1)));
							imm.hideSoftInputFromWindow(yeepay_despoit_phonenum_et.getWindowToken(), 0);
						} else {
							yeepay_despoit_phonenum_et
									.setTextColor(Constants.GSGreen);
							yeepay_despoit_phonenum_et
									.setHintTextColor(Color.rgb(137, 230, 177));
							ImgTool.adaptLowAPI(yeepay_despoit_phonenum_et, new BitmapDrawable(getResources(),
									ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_2)));
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on, getActivityRunnable in both requests returns false.
		mAlive = false;
	}

	@Override
	public void onButtonClick(View v) {
		super.onButtonClick(v);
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
	public void onYYKeyDown(View key) {
		// Each keypad view must carry an Integer tag; a null tag would throw a
		// NullPointerException on unboxing.
		int id = (Integer) key.getTag();
		int[] mBitmapThree = { R.drawable.one_3,
				R.drawable.two_3, R.drawable.three_3, R.drawable.arrow_back_3,
				R.drawable.four_3, R.drawable.five_3, R.drawable.six_3,
				R.drawable.zero_3,
				R.drawable.seven_3, R.drawable.eight_3, R.drawable.nine_3,
				R.drawable.next_line_3, R.drawable.pay_now_2 };
		// Only tags 1 to 13 have an image, so the array index id - 1 stays within 0 to 12.
		if (id > 0 && id <= 13) {
			ImgTool.adaptLowAPI(key, new BitmapDrawable(getResources(),
					ImgTool.getBitmap(YeePayDespoitActivity.this, mBitmapThree[id - 1])));
		}
	}

	@Override
	public void onViewSelect(View view) {
		int id = (Integer) view.getTag();
		if (id > 0 && id <= 13) {
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
					ImgTool.getBitmap(YeePayDespoitActivity.this, mBitmapTwo[id - 1])));
		}
	}

	@Override
	public void onViewUnSelect(View view) {
		int[] mBitmapOne = { R.drawable.one_1,
				R.drawable.two_1, R.drawable.three_1, R.drawable.arrow_back_1,
				R.drawable.four_1, R.drawable.five_1, R.drawable.six_1,
				R.drawable.zero_1,
				R.drawable.seven_1, R.drawable.eight_1, R.drawable.nine_1,
				R.drawable.next_line_1, R.drawable.pay_now_1 };
		int id = (Integer) view.getTag();
		if (id > 0 && id <= 13) {
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
					ImgTool.getBitmap(YeePayDespoitActivity.this, mBitmapOne[id - 1])));
		}
	}
	
	@Override
	public void onYYKeyUp(View view) {
		// Turns the tag into a digit. Tag 6 gives 6 - 1 = 5, tag 10 gives 10 - 2 = 8 and tag 8
		// gives 0. addValue stays -1 for tag 4 (delete), 12 and 13.
		int id = (Integer) view.getTag();
		int addValue = -1;
		if (id > 0 && id <= 13) {
			switch (id) {
			case 1:
				// 1
			case 2:
				// 2
			case 3:
				// 3
				addValue = id;
				break;
			case 5:
				// 4
			case 6:
				// 5
			case 7:
				// 6
				addValue = id - 1;
				break;
			case 8:
				// 0
				addValue = 0;
				break;
			case 9:
				// 7
			case 10:
				// 8
			case 11:
				// 9
				addValue = id - 2;
				break;
			// "next" on the card field checks the card with the server, and getBankName moves
			// focus to the ID card field on success. On the other fields it moves focus straight
			// on.
			case 12:
				// next: check the card or move on to the next field
				if (yeepay_despoit_cardnum_et.hasFocus()) {
					getBankName();
				} else if (yeepay_despoit_idcard_et.hasFocus()) {
					String idcard_num = yeepay_despoit_idcard_et.getText()
							.toString();
					// A 17-character ID number gets a trailing X, since the keypad has no letter
					// keys. For example, 17 typed digits become 18 characters.
					if (idcard_num.length() == 17) {
						idcard_num = idcard_num + "X";
					}
					yeepay_despoit_idcard_et.setText(idcard_num);
					YYEdittextTools.myEdittextUnfocus(yeepay_despoit_idcard_et);
					YYEdittextTools.myEditTextFocus(yeepay_despoit_usename_et);
				} else if (yeepay_despoit_phonenum_et.hasFocus()) {
					// This return also skips the image restore below, so the "next" key keeps
					// whatever image it had.
					if(softFlag)
					{	
						softFlag = false;
						return;
					}
					YYEdittextTools.myEditTextFocus(yeepay_despoit_cardnum_et);
					YYEdittextTools.myEdittextUnfocus(yeepay_despoit_phonenum_et);
				}
				break;
			case 13:
				// ok
				DespoitPayNow();
				break;
			}
			// Restores the selected image after the pressed image set in onYYKeyDown.
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
					ImgTool.getBitmap(YeePayDespoitActivity.this, mBitmapTwo[id - 1])));
			// Only digit keys and delete (tags 1 to 11) edit text; with tag 4, addValue -1 means
			// remove one character.
			if (id < 12) {
				addEditTextString(addValue);
			}
		} 
	}

	private void DespoitPayNow() {
		// The order number is read once, before the request starts, and is sent as out_order_no.
		final String morder_server = IxnoNexCommon.getInstance()
				.getGameOrder_no();
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("product_id",IxnoNexCommon.getInstance().getProductName());
				postParams.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
				// Strips the display spaces that addEditTextString adds to the card number.
				postParams.put("cardno", yeepay_despoit_cardnum_et.getText()
						.toString().replace(" ", ""));
				postParams.put("idcard", yeepay_despoit_idcard_et.getText()
						.toString());
				postParams.put("owner", yeepay_despoit_usename_et.getText()
						.toString());
				postParams.put("phone", yeepay_despoit_phonenum_et.getText()
						.toString());
				postParams.put("out_order_no", morder_server);
				
				// Builds the request URL from the debit pay endpoint path and the parameter map.
				return NetWorkUrlTool.initUrl(YeePayDespoitActivity.this,
						"pay/yeepay/debitPayRequest?", postParams);
			}

			@Override
			public void onRequestFinish(Object result) {
				JSONObject jsonObject = (JSONObject) result;
				if (jsonObject.has("error_code")) {
					try {
						// error_code is read as a string and then parsed to an int.
						int error_code = Integer.valueOf(jsonObject
								.getString("error_code"));
						// move focus to the field the error code refers to
						switch (error_code) {
						case 600020:
							YYEdittextTools
									.myEditTextFocus(yeepay_despoit_cardnum_et);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_idcard_et);
							yeepay_despoit_usename_et
									.setFocusable(false);
							yeepay_despoit_usename_et
									.setFocusableInTouchMode(false);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_phonenum_et);
							break;
						case 600022:
						case 601037:
							YYEdittextTools
									.myEditTextFocus(yeepay_despoit_phonenum_et);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_cardnum_et);
							yeepay_despoit_usename_et
									.setFocusable(false);
							yeepay_despoit_usename_et
									.setFocusableInTouchMode(false);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_idcard_et);
							break;
						case 600021:
						case 600095:
						case 600119:
						case 600120:
							YYEdittextTools
									.myEditTextFocus(yeepay_despoit_idcard_et);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_cardnum_et);
							yeepay_despoit_usename_et
									.setFocusable(false);
							yeepay_despoit_usename_et
									.setFocusableInTouchMode(false);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_phonenum_et);
							break;
						case 601036:
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_idcard_et);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_cardnum_et);
							yeepay_despoit_usename_et
									.setFocusable(true);
							yeepay_despoit_usename_et
									.setFocusableInTouchMode(true);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_phonenum_et);
							yeepay_despoit_usename_et.requestFocus();
							break;
						}
						// The server's error_msg is toasted for every error code, including codes
						// the switch does not list.
						String error_msg = jsonObject
								.getString("error_msg");
						Toast.makeText(YeePayDespoitActivity.this,
								error_msg, Toast.LENGTH_SHORT)
								.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (jsonObject.has("smsconfirm")) {
					try {
						int smsconfirm = jsonObject
								.getInt("smsconfirm");
						String yeepay_order_no = jsonObject
								.getString("orderid");
						// A smsconfirm of 0 shows the waiting screen. Any other value opens
						// YZMActivity with the phone number and the server's orderid, with request
						// code 0; onActivityResult then closes this screen on YZMOK.
						if (smsconfirm == 0) {
							showWaittingActivity(YeePayDespoitActivity.this, "yeepay");
						} else {
							Intent intent = new Intent();
							intent.setClass(YeePayDespoitActivity.this, YZMActivity.class);
							intent.putExtra("Phone", yeepay_despoit_phonenum_et.getText().toString());
							intent.putExtra("Order", yeepay_order_no);
							startActivityForResult(intent, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestFailed(String result) {
				Toast.makeText(YeePayDespoitActivity.this,
						result, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});

	}

	/**
	 * Sends the digits of the card number to the card check endpoint, and on success shows the
	 * bank name and moves focus to the ID card field.
	 */
	private void getBankName() {
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {		
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("cardno", yeepay_despoit_cardnum_et
						.getText().toString().replace(" ", ""));
				return NetWorkUrlTool.initUrl(YeePayDespoitActivity.this,
						"pay/yeepay/bankcardCheck?", postParams);
			}

			@Override
			public void onRequestFinish(Object result) {
				// A result that is not a JSONObject is ignored without any message.
				if (!(result instanceof JSONObject)) {
					return;
				}
				JSONObject jsonObject = (JSONObject) result;
				try {
					if (jsonObject.has("isvalid")) {
						int isvalid = jsonObject.getInt("isvalid");
						// An isvalid of 0 shows a toast and leaves focus on the card field.
						if (isvalid == 0) {
							Toast.makeText(
									YeePayDespoitActivity.this,
									"\ufffd\u0772\ufffd\u05a7\ufffd\u05b4\ufffd\ufffd\ufffd\ufffd\ufffd",
									Toast.LENGTH_SHORT)
									.show();
							return;
						}

						String bankName = jsonObject.getString("bankname");
						// An empty bank name shows nothing and leaves focus where it is.
						if (!bankName.equals("")) {
							mShowBankName.setText(bankName	+ "\ufffd\ufffd\ufffd\uefe8");
							mShowBankName.setVisibility(View.VISIBLE);
							YYEdittextTools
									.myEditTextFocus(yeepay_despoit_idcard_et);
							YYEdittextTools
									.myEdittextUnfocus(yeepay_despoit_cardnum_et);
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only when isvalid is missing or a JSONException was thrown; both cases
				// show the same toast.
				Toast.makeText(YeePayDespoitActivity.this,
						"\ufffd\ufffd\ufffd\u0174\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onRequestFailed(String result) {
				Toast.makeText(YeePayDespoitActivity.this,
						result, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	/**
	 * Applies one keypad digit, or a delete when addValue is negative, to whichever of the card,
	 * ID card or phone field has focus. It then re-checks whether the pay key may be enabled.
	 */
	public void addEditTextString(int addValue) {
		// The pay key is disabled first and re-enabled at the end only if all four fields are
		// non-empty. A press while no keypad field has focus therefore leaves it disabled.
		ImgTool.adaptLowAPI(mSureTextView, new BitmapDrawable(getResources(),
				ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.pay_now_0_1)));
		YYKeyboardTool.getInstance().setEnable(mSureTextView, false);
		MyEditText focus = null;
		if (yeepay_despoit_cardnum_et.hasFocus()) {
			focus = yeepay_despoit_cardnum_et;
		} else if (yeepay_despoit_idcard_et.hasFocus()) {
			focus = yeepay_despoit_idcard_et;
		} else if (yeepay_despoit_phonenum_et.hasFocus()) {
			focus = yeepay_despoit_phonenum_et;
		}

		if (focus != null) {
			String num = focus.getText().toString();
			// Deleting from an empty field leaves it empty.
			if (addValue < 0) {
				if (num.length() > 0) {
					num = num.substring(0, num.length() - 1);
				}
			} else {
				num = focus.getText().toString() + addValue;
			}

			// A result longer than the field limit (18 for the ID card, 11 for the phone) is
			// dropped and the old text kept.
			if (focus == yeepay_despoit_idcard_et && num.length() > 18) {
				num = focus.getText().toString();
			} else if (focus == yeepay_despoit_phonenum_et && num.length() > 11) {
				num = focus.getText().toString();
			}

			// Card digits are shown in groups of four. Typing the 4th digit gives length 4, so
			// "1234" becomes "1234 ". Deleting from "1234 5" leaves "1234 " at length 5, so the
			// space goes too, giving "1234".
			if (focus == yeepay_despoit_cardnum_et) {
				if (addValue < 0) {
					if (num.length() > 0) {
						if (num.length() == 5 || num.length() == 10
								|| num.length() == 15 || num.length() == 20) {
							num = num.substring(0, num.length() - 1);
						}
					}
				} else {
					// Length 24 would exceed the field's 23-character limit, so the addition is
					// dropped.
					if (num.length() < 24) {
						if (num.length() == 4 || num.length() == 9
								|| num.length() == 14 || num.length() == 19) {
							num += " ";
						}
					} else {
						num = focus.getText().toString();
					}
				}
			}
			focus.setText(num);
			// Keeps the cursor after the last character after replacing the text.
			focus.setSelection(num.length());

			// The name field counts too, though it is filled by the soft keyboard and not through
			// this method.
			if (yeepay_despoit_cardnum_et.getText().length() > 0
					&& yeepay_despoit_idcard_et.getText().length() > 0
					&& yeepay_despoit_usename_et.getText().length() > 0
					&& yeepay_despoit_phonenum_et.getText().length() > 0) {
				ImgTool.adaptLowAPI(mSureTextView, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.pay_now_1)));
				YYKeyboardTool.getInstance().setEnable(mSureTextView, true);
			}

		}
	}

	/**
	 * A lenth of 0 means no length filter. The key listener routes hardware key presses to the
	 * keypad tool instead of the field.
	 */
	public void initEditText(final MyEditText editText, final String hint,
			int lenth) {
		if (lenth != 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(lenth) });
		}

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Forwards every press and release to YYKeyboardTool, which drives the
					// on-screen keypad and its callbacks.
					YYKeyboardTool.getInstance().okKeyDown(keyCode);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					YYKeyboardTool.getInstance().okKeyUp(keyCode);
				}

				// The cursor is hidden while D-pad left is held down and shown again on release.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					editText.setCursorVisible(false);
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					editText.setCursorVisible(true);
				}

				// Consuming every key except BACK stops the EditText from handling it itself, so
				// text changes only through addEditTextString. BACK still reaches onBackPressed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ret = false;
				} else {
					ret = true;
				}

				return ret;
			}
		});
	}

	@Override
	public void onResult() {
		hideWaittingActivity();
		GSPreferenceTool.putString(this, "bankname_cxk",mShowBankName.getText().toString());
		GSPreferenceTool.putString(this, "bankname_cxk_num",
				yeepay_despoit_cardnum_et.getText().toString().replace(" ", ""));
		GSPreferenceTool.putString(this, "bankname_cxk_id_num",yeepay_despoit_idcard_et.getText().toString());
		GSPreferenceTool.putString(this, "bankname_cxk_user_name", yeepay_despoit_usename_et.getText().toString());
		GSPreferenceTool.putString(this, "bankname_cxk_phone_num",yeepay_despoit_phonenum_et.getText().toString());
		finish();
	}

	@Override
	public boolean getActivityRunnable() {
		// Both this activity and HandleResultActivity.statActivity must be live.
		return mAlive && HandleResultActivity.statActivity != null;
	}

	@Override
	public void onFailed() {
		hideWaittingActivity();
	}

	@Override
	public void onBackPressed() {
		// Going back opens YeePayChooseCardActivity and closes this screen.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(this, YeePayChooseCardActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the YZMOK result closes this screen; any other result leaves the form open.
		if(resultCode == YZMActivity.YZMOK)
		{
			finish();
		}
	}
}
