/*
 * Lets the user choose a prepaid-card type from a radio group, type the card number and password
 * on an on-screen numeric keypad, and send a card payment request. Card-type buttons carry string
 * tags "1".."5" that index parallel drawable arrays and the type codes in getNowCardType; keypad
 * keys carry Integer tags 1..13 for digits, backspace, next-line and pay. Focus and keypad
 * callbacks swap backgrounds between per-state drawable arrays, while addEditTextString edits the
 * focused field and enables pay only when both fields hold text. requestPay builds the request
 * from those fields and the IxnoNexCommon singleton, and mAlive, set in onCreate and cleared in
 * onDestroy, is what the request callbacks report as still runnable.
 */
package com.cq.cqpay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.lorlano.ImgTool;
import com.lorlano.MyEditText;
import com.lorlano.YYEdittextTools;
import com.lorlano.YYKeyCallback;
import com.lorlano.YYKeyboardTool;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡类型选择
 */
public class CardPayMentNewActivity extends GSYJActivity implements
		YYKeyCallback, RequestResultInterface {
	/**
	 * Card-number field; whether it has focus decides where keypad digits go and what the
	 * next-line key does.
	 */
	private MyEditText cardpayment_write_cardnum;
	/**
	 * Password field, the second target of keypad input.
	 */
	private MyEditText caardpayment_write_passwd;
	/**
	 * Pay key view; addEditTextString switches its background and its keypad enabled state.
	 */
	private TextView button_sure;
	/**
	 * True from onCreate until onDestroy; returned by getActivityRunnable to the request tool and
	 * combined with the waiting screen check in this class's own getActivityRunnable.
	 */
	private boolean mAlive;
	/**
	 * Idle backgrounds of the five card-type buttons, indexed by tag minus one, so tag "1" uses
	 * index 0.
	 */
	int[] imgIds = { R.drawable.cq_yidong_0, R.drawable.cq_liantong_0,
			R.drawable.cq_dianxin_0, R.drawable.cq_qbi_0,
			R.drawable.cq_junwang_0 };
	/**
	 * Highlighted keypad backgrounds indexed by key tag minus one, in keypad order 1, 2, 3, back,
	 * 4, 5, 6, 0, 7, 8, 9, next line, pay.
	 */
	private int[] mBitmapTwo = { R.drawable.one_2, R.drawable.two_2,
			R.drawable.three_2, R.drawable.arrow_back_2, R.drawable.four_2,
			R.drawable.five_2, R.drawable.six_2, R.drawable.zero_2,
			R.drawable.seven_2, R.drawable.eight_2, R.drawable.nine_2,
			R.drawable.next_line_2, R.drawable.pay_now_3 };
	private View mCardRightView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardpayment_new_last);

		// At price 20 four type buttons are hidden, leaving only the one with id ..._liantong; at
		// price 10 only that one is hidden; any other price shows all five.
		int price = IxnoNexCommon.getInstance().getPrice();

		if (price == 20) {
			findViewById(R.id.youjoytvpay_cardtype_btn_yidong).setVisibility(
					View.GONE);
			findViewById(R.id.youjoytvpay_cardtype_btn_dianxin).setVisibility(
					View.GONE);
			findViewById(R.id.youjoytvpay_cardtype_btn_junwang).setVisibility(
					View.GONE);
			findViewById(R.id.youjoytvpay_cardtype_btn_qq).setVisibility(
					View.GONE);
		} else if (price == 10) {
			findViewById(R.id.youjoytvpay_cardtype_btn_liantong)
					.setVisibility(View.GONE);
		}

		mAlive = true;
	}

	@Override
	public void onInit() {
		// Runs once from GSYJActivity.onStart after initView has attached click and focus
		// listeners, so views found here already forward to onButtonClick and onButtonFocus.
		super.onInit();
		TextView card_payment_money = (TextView) findViewById(R.id.card_payment_money);

		card_payment_money.setText(new StringBuilder().append(
				IxnoNexCommon.getInstance().getPrice()).toString());
		cardpayment_write_cardnum = (MyEditText) this
				.findViewById(R.id.cardpayment_write_cardnum);
		caardpayment_write_passwd = (MyEditText) this
				.findViewById(R.id.caardpayment_write_passwd);
		cardpayment_write_cardnum.setHintTextColor(Color.rgb(137, 230, 177));
		caardpayment_write_passwd.setHintTextColor(Color.rgb(137, 230, 177));
		YYEdittextTools.changeMyEditTextHintSize(cardpayment_write_cardnum,
				this, "请输入充值卡卡号");
		YYEdittextTools.changeMyEditTextHintSize(caardpayment_write_passwd,
				this, "请输入充值卡密码");
		// Routes the fields' hardware keys to the keypad tool and stops them taking typed
		// characters.
		this.controllEditText(cardpayment_write_cardnum);
		this.controllEditText(caardpayment_write_passwd);
		button_sure = (TextView) findViewById(R.id.card_payment_sure_tv);
		LinearLayout card_payment_linearlayout = (LinearLayout) this
				.findViewById(R.id.card_payment_linearlayout);
		// Registers this activity as the keypad callback for the layout container, which drives
		// onYYKeyDown, onYYKeyUp, onViewSelect and onViewUnSelect.
		YYKeyboardTool.getInstance().setCallback(card_payment_linearlayout,
				CardPayMentNewActivity.this);

		mCardRightView = findViewById(R.id.youjoytvpay_cardtype_btn_qq);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlive = false;
	}

	@Override
	public void onButtonClick(View v) {
		super.onButtonClick(v);

		String tag = (String) v.getTag();

		// Every clickable focusable view must carry a numeric string tag, because it is parsed
		// here with no check.
		int tagVal = new Integer(tag);

		// Clicking a card-type button sends focus to the card-number field so entry can begin.
		if (tagVal >= 1 && tagVal <= 5) {
			cardpayment_write_cardnum.requestFocus();
		}
	}

	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);

		String tag = (String) v.getTag();

		int tagVal = new Integer(tag);

		// For card-type buttons, shows the _1 focused background and pauses the keypad tool while
		// a type is being chosen.
		if (tagVal >= 1 && tagVal <= 5) {

			int[] imgIds = { R.drawable.cq_yidong_1, R.drawable.cq_liantong_1,
					R.drawable.cq_dianxin_1, R.drawable.cq_qbi_1,
					R.drawable.cq_junwang_1 };

			ImgTool.adaptLowAPI(
					v,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
							imgIds[tagVal - 1])));

			YYKeyboardTool.getInstance().pause();

		} else if (tagVal == 6 || tagVal == 7) {

			RadioGroup group = (RadioGroup) this
					.findViewById(R.id.youjoytvpay_cardtype_group);

			// Views tagged 6 or 7 cannot be used before a type is chosen: focus goes back to the
			// group's first child.
			if (group.getCheckedRadioButtonId() == -1) {
				group.getChildAt(0).requestFocus();
			} else {
				YYKeyboardTool.getInstance().resume();

				View checkedView = this.findViewById(group
						.getCheckedRadioButtonId());

				// Example: checked button tag "3" selects imgIds[2], cq_dianxin_2, as its
				// chosen-type background.
				int radioTag = new Integer((String) checkedView.getTag());

				if (radioTag >= 1 && radioTag <= 5) {

					int[] imgIds = { R.drawable.cq_yidong_2,
							R.drawable.cq_liantong_2, R.drawable.cq_dianxin_2,
							R.drawable.cq_qbi_2, R.drawable.cq_junwang_2 };

					ImgTool.adaptLowAPI(
							checkedView,
							new BitmapDrawable(getResources(), ImgTool
									.getBitmap(this, imgIds[radioTag - 1])));
				}
			}
		}
	}

	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);

		String tag = (String) v.getTag();

		int tagVal = new Integer(tag);

		// Restores the _0 idle background held in the imgIds field.
		if (tagVal >= 1 && tagVal <= 5) {
			ImgTool.adaptLowAPI(
					v,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
							imgIds[tagVal - 1])));
		}
	}

	@Override
	public void onYYKeyDown(View view) {
		// Keypad key tags are Integer objects, unlike the string tags on card-type buttons.
		int tag = (Integer) view.getTag();
		int[] mBitmapThree = { R.drawable.one_3, R.drawable.two_3,
				R.drawable.three_3, R.drawable.arrow_back_3, R.drawable.four_3,
				R.drawable.five_3, R.drawable.six_3, R.drawable.zero_3,
				R.drawable.seven_3, R.drawable.eight_3, R.drawable.nine_3,
				R.drawable.next_line_3, R.drawable.pay_now_2 };

		// Pressed state uses the _3 set; tags outside 1..13 are ignored.
		if (tag > 0 && tag <= 13) {
			ImgTool.adaptLowAPI(
					view,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
							mBitmapThree[tag - 1])));
		}
	}

	@Override
	public void onViewSelect(View view) {
		int tag = (Integer) view.getTag();
		// Highlight uses the _2 set kept in mBitmapTwo, which onYYKeyUp also reuses after release.
		if (tag > 0 && tag <= 13) {
			ImgTool.adaptLowAPI(
					view,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
							mBitmapTwo[tag - 1])));
		}

	}

	@Override
	public void onViewUnSelect(View view) {
		int[] mBitmapOne = { R.drawable.one_1, R.drawable.two_1,
				R.drawable.three_1, R.drawable.arrow_back_1, R.drawable.four_1,
				R.drawable.five_1, R.drawable.six_1, R.drawable.zero_1,
				R.drawable.seven_1, R.drawable.eight_1, R.drawable.nine_1,
				R.drawable.next_line_1, R.drawable.pay_now_1 };
		// Idle state uses the _1 set.
		int tag = (Integer) view.getTag();
		if (tag > 0 && tag <= 13) {
			ImgTool.adaptLowAPI(
					view,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
							mBitmapOne[tag - 1])));
		}

	}

	@Override
	public void onYYKeyUp(View view) {
		int tag = (Integer) view.getTag();
		// -1 means backspace for addEditTextString; keys that never reach it keep this value.
		int appendValue = -1;
		if (tag > 0 && tag <= 13) {

			// Maps key position to digit: tags 1-3 give 1-3, tag 4 backspace, tags 5-7 give 4-6,
			// tag 8 gives 0, tags 9-11 give 7-9; for example tag 10 gives 8.
			switch (tag) {
			case 1:
			case 2:
			case 3:
				appendValue = tag;
				break;
			case 4:
				appendValue = -1;
				break;
			case 5:
			case 6:
			case 7:
				appendValue = tag - 1;
				break;
			case 8:
				appendValue = 0;
				break;
			case 9:
			case 10:
			case 11:
				appendValue = tag - 2;
				break;
			case 12:

				// Next-line key: from the card number it moves focus to the password field.
				if (cardpayment_write_cardnum.hasFocus()) {
					caardpayment_write_passwd.setFocusableInTouchMode(true);
					caardpayment_write_passwd.setFocusable(true);
					caardpayment_write_passwd.requestFocus();
				} else if (caardpayment_write_passwd.hasFocus()) {
					// From the password field it unchecks the chosen card type, restores its idle
					// background and focuses it; the early return skips the key background reset
					// below.
					RadioGroup group = (RadioGroup) this
							.findViewById(R.id.youjoytvpay_cardtype_group);

					int nowChechButton = group.getCheckedRadioButtonId();

					if (nowChechButton != -1) {
						RadioButton checkedButton = (RadioButton) findViewById(nowChechButton);

						int radioTag = new Integer((String) checkedButton
								.getTag());

						checkedButton.setChecked(false);
						ImgTool.adaptLowAPI(checkedButton,
								new BitmapDrawable(getResources(), ImgTool
										.getBitmap(this, imgIds[radioTag - 1])));

						group.check(-1);
						checkedButton.requestFocus();
					}
					return;
				}

				break;
			case 13:
				requestPay();
				break;
			default:
				break;
			}
			ImgTool.adaptLowAPI(
					view,
					new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
							mBitmapTwo[tag - 1])));

			// Tags 12 and 13 do not edit text; tag 4 passes -1 to delete.
			if ((tag < 12)) {
				addEditTextString(appendValue);
			}

		}

	}

	public void addEditTextString(int append) {

		// Pay is disabled first and re-enabled below only when both fields are non-empty after the
		// edit, so with no focused field it stays disabled.
		ImgTool.adaptLowAPI(button_sure, new BitmapDrawable(getResources(),
				ImgTool.getBitmap(this, R.drawable.pay_now_0_1)));
		YYKeyboardTool.getInstance().setEnable(button_sure, false);
		MyEditText editText = null;

		if (cardpayment_write_cardnum.hasFocus()) {
			editText = cardpayment_write_cardnum;
		} else if (caardpayment_write_passwd.hasFocus()) {
			editText = caardpayment_write_passwd;
		}

		if (editText != null) {

			String text = editText.getText().toString();

			// A negative value deletes the last character, doing nothing on empty text; otherwise
			// the digit is appended, so "12" with 5 becomes "125".
			if (append < 0) {
				if (text.length() > 0) {
					text = text.substring(0, text.length() - 1);
				}
			} else {
				text = new StringBuilder().append(
						editText.getText().toString()).append(append)
						.toString();
			}

			editText.setText(text);
			// Keeps the cursor at the end after each edit.
			editText.setSelection(text.length());

			if ((cardpayment_write_cardnum.getText().length() > 0)
					&& (caardpayment_write_passwd.getText().length() > 0)) {
				ImgTool.adaptLowAPI(button_sure, new BitmapDrawable(
						getResources(), ImgTool.getBitmap(this,
								R.drawable.pay_now_1)));
				YYKeyboardTool.getInstance().setEnable(button_sure, true);
			}
		}

	}

	public void controllEditText(final MyEditText editText) {
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Hardware key down and up are forwarded to the keypad tool so the D-pad
					// drives the on-screen keypad while a field has focus.
					YYKeyboardTool.getInstance().okKeyDown(keyCode);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					YYKeyboardTool.getInstance().okKeyUp(keyCode);
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// The cursor is hidden while left is held down and shown again on release.
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						editText.setCursorVisible(false);
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						editText.setCursorVisible(true);
					}
				}

				// Every key except BACK is consumed, so the field never takes typed characters but
				// back still reaches the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ret = false;
				} else {
					ret = true;
				}
				return ret;
			}
		});
	}

	public void requestPay() {
		final CardPayMentNewActivity activity = this;

		final String cardType = getNowCardType();

		// No checked card type means no request is sent.
		if (cardType == null) {
			Toast.makeText(this, "请选择卡类", Toast.LENGTH_SHORT).show();
			return;
		}

		// The order number is read once, before the request starts.
		final String morder_server = IxnoNexCommon.getInstance()
				.getGameOrder_no();

		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", IxnoNexCommon.getInstance()
						.getProductName());
				map.put("extra_params", IxnoNexCommon.getInstance()
						.getProductEx());

				map.put("out_order_no", morder_server);

				map.put("card_type", cardType);

				// card_value is the product price looked up by product name, not the displayed
				// price.
				map.put(
						"card_value",
						new StringBuilder().append(
								IxnoNexCommon.getInstance().getProductPrice(
										IxnoNexCommon.getInstance()
												.getProductName())).toString());

				map.put("card_no", cardpayment_write_cardnum.getText()
						.toString());
				map.put("card_password", caardpayment_write_passwd.getText()
						.toString());

				// Returns the request URL built from the card-pay path and these parameters.
				return NetWorkUrlTool.initUrl(activity, "pay/YeepayCard/request?",
						map);
			}

			@Override
			public void onRequestFinish(Object obj) {

				JSONObject jsonObject = (JSONObject) obj;

				// With no r1_Code in the response nothing is shown.
				boolean has = jsonObject.has("r1_Code");

				try {

					if (has) {

						int code = jsonObject.getInt("r1_Code");

						String msg = "";

						// Code 1 opens the waiting screen only if r6_Order is present; codes 2 or
						// 7, 11 and 25 get specific messages and every other code a generic one.
						if (code == 1) {

							if (jsonObject.has("r6_Order")) {
								jsonObject.getString("r6_Order");
								showWaittingActivity(activity, "card");
							}

						} else if (code == 2 || code == 7) {
							msg = "卡付卡密无效";
						} else if (code == 11) {
							msg = "订单号重复";
						} else if (code == 25) {
							msg = "卡号或密码错误";
						} else {
							msg = "请检查后重新支付";
						}

						// Only code 1 leaves msg empty, so it is the single case with no toast.
						if (!msg.equals("")) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
									.show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestFailed(String msg) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	public String getNowCardType() {

		// Type codes indexed by button tag minus one, so tag "2" gives "UNICOM".
		String[] types = new String[] { "SZX", "UNICOM", "TELECOM", "QQCARD",
				"JUNNET" };

		RadioGroup group = (RadioGroup) this
				.findViewById(R.id.youjoytvpay_cardtype_group);
		int nowCheckedButton = group.getCheckedRadioButtonId();

		// no card type selected yet
		if (nowCheckedButton == -1) {
			return null;
		}

		RadioButton button = (RadioButton) this
				.findViewById(nowCheckedButton);

		int nowTag = new Integer((String) button.getTag());

		// A tag outside 1..5 also gives null, which requestPay treats as no selection.
		if (nowTag >= 1 && nowTag <= 5) {
			return types[nowTag - 1];
		}

		return null;
	}

	@Override
	public void onResult() {
		// Result callback: closes the waiting screen and then this one.
		hideWaittingActivity();
		finish();

	}

	@Override
	public boolean getActivityRunnable() {
		// Runnable only while this screen is alive and a waiting screen instance exists.
		return mAlive && (HandleResultActivity.statActivity != null);
	}

	@Override
	public void onFailed() {
		// On failure only the waiting screen closes, so the user can edit and pay again.
		hideWaittingActivity();
	}

	/**
	 * 返回上一级
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the gateway selection screen is started.
		Intent sdkIntent = new Intent();
		sdkIntent.setClass(this, MoreNewSelectGatewayActivity.class);
		startActivity(sdkIntent);
	}

}
