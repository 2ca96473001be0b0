/*
 * Lets a remote-control user bind a phone number by filling three numeric fields (11-digit phone,
 * 4-digit code, 6-digit password) through on-screen keypads driven by D-pad keys instead of a soft
 * keyboard. dispatchKeyEvent is the hub: center/enter on a focused field locks all fields, shows
 * that field's keypad and sets key, arrow keys then move the row/col cursor, and center/enter
 * types a digit, deletes or confirms. Confirming or pressing back hides the pad, puts the cursor
 * back at (0,0) and moves focus onward. The get-code button starts a countdown on the handler and
 * requests a code, and the sure button sends the bind request, which is retried through the same
 * handler.
 */
package com.cq.activitynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cq.utils.NetWorkUrlTool;
import com.cq.utils.PrintUtils;
import com.example.cqacountsystem.R;
import com.gs.GSErrorTool;
import com.gs.GSPreferenceTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also implements the request interface itself, but its own callbacks near the end
 * return null or do nothing; each request passes its own anonymous implementation.
 */
@SuppressLint("NewApi")
public class NewBindActivity extends Activity implements GSRequestInterface {
	/**
	 * The three input fields. Their text is only ever changed through addNumber and deleteNumber
	 * while a keypad is showing.
	 */
	private EditText etPhoneNumber, etMessage, etPassword;
	/**
	 * For each field there is an icon, a check mark and an underline, whose backgrounds switch
	 * between grey (1), blue/focused (2) and black/filled (3) drawables.
	 */
	private ImageView ivPhoneImage, ivPhoneCheck, view1, ivMessageImage,
			ivMessageCheck, view2, ivPasswordImage, ivPasswordCheck,
			view3;
	/**
	 * btn is scratch: it is reassigned to whichever keypad button is being repainted and holds no
	 * state between calls.
	 */
	private Button btnMessage, btnSure, btn;
	/**
	 * One keypad layout per field, shown one at a time according to key.
	 */
	private LinearLayout accountKey, messageKey, passwordKey;
	private Context context;
	/**
	 * True from onCreate until onDestroy. It is returned by getActivityRunnable in the activity
	 * and in both request callbacks.
	 */
	private boolean mAlive;
	/**
	 * row ranges 0..3 and col ranges 0..2. Rows 0-2 hold digits 1-9, and row 3 holds delete, 0 and
	 * confirm.
	 */
	private int row = 0; // 键盘坐标
	private int col = 0; // 键盘坐标
	/**
	 * Also selects the button-id suffix: none for the phone pad, "1" for the code pad, "2" for the
	 * password pad.
	 */
	private int key = 0; // 当前键盘: 0 手机号, 1 验证码, 2 密码
	/**
	 * While true, every field and both buttons are unfocusable, and D-pad keys move the keypad
	 * cursor instead of moving focus.
	 */
	private boolean keyPadShowing = false; // 键盘展示
	/**
	 * 60 means no countdown is running. Any other value keeps the get-code button unfocusable when
	 * a keypad closes.
	 */
	private int second = 60; // 倒计时
	private long startTime, keyTime; // 用于忽略启动后过快的按键

	/**
	 * what 100 is one countdown tick and what 1000 is a retry of the bind request. Starting from
	 * 60, ticks show "59 秒" down to "2 秒"; the tick that makes second 1 restores the label and
	 * focusability and resets second to 60 for the next request.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				second--;
				if (second > 1) {
					btnMessage.setText(second + " 秒");
					handler.sendEmptyMessageDelayed(100, 1000);
				} else {
					btnMessage.setText("获取验证码");
					btnMessage.setFocusable(true);
					handler.removeCallbacksAndMessages(this);
					second = 60;
				}
				break;
			case 1000:
				clickBtnSure();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records startTime before any key can arrive, so dispatchKeyEvent can swallow a key carried
	 * over from the previous screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_new);

		context = this;
		mAlive = true;
		startTime = System.currentTimeMillis();
		Utils.initSound(context);
		// Registers this activity with the shared common singleton so it can later be removed by
		// class name after a successful bind.
		IxnoNexCommon.getInstance().addActivity((Activity) context);

		initView();
		getFocus();
	}

	/**
	 * Binds the views and makes the fields and the get-code button focusable. The sure button
	 * starts unfocusable, so D-pad navigation cannot reach it until the text watchers find all
	 * three values complete.
	 */
	private void initView() {
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etMessage = (EditText) findViewById(R.id.et_message_number);
		etPassword = (EditText) findViewById(R.id.et_password_number);
		ivPhoneImage = (ImageView) findViewById(R.id.iv_phone_image);
		ivPhoneCheck = (ImageView) findViewById(R.id.iv_phone_check);
		view1 = (ImageView) findViewById(R.id.view_account);
		ivMessageImage = (ImageView) findViewById(R.id.iv_message_image);
		ivMessageCheck = (ImageView) findViewById(R.id.iv_message_check);
		view2 = (ImageView) findViewById(R.id.view_message);
		ivPasswordImage = (ImageView) findViewById(R.id.iv_password_image);
		ivPasswordCheck = (ImageView) findViewById(R.id.iv_password_check);
		view3 = (ImageView) findViewById(R.id.view_password);
		btnMessage = (Button) findViewById(R.id.btn_get_message);
		btnSure = (Button) findViewById(R.id.btn_sure);

		// 键盘
		accountKey = (LinearLayout) findViewById(R.id.key_account);
		messageKey = (LinearLayout) findViewById(R.id.key_message);
		passwordKey = (LinearLayout) findViewById(R.id.key_password);
		Utils.setLocation(etPhoneNumber);

		etPhoneNumber.setFocusable(true);
		etPhoneNumber.setFocusableInTouchMode(true);
		etMessage.setFocusable(true);
		etMessage.setFocusableInTouchMode(true);
		btnMessage.setFocusable(true);
		btnMessage.setFocusableInTouchMode(true);
		etPassword.setFocusable(true);
		etPassword.setFocusableInTouchMode(true);
		btnSure.setFocusable(false);
	}

	/**
	 * Despite the name, this installs listeners: focus listeners restyle each field, and text
	 * watchers update the check marks, enable the sure button and jump the keypad cursor to
	 * confirm once a field is full.
	 */
	private void getFocus() {
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					Utils.hide(NewBindActivity.this);
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage
							.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);
				} else if (etPhoneNumber.getText().toString().trim().length() == 11) {
					if (Utils.checkNumber(context, etPhoneNumber.getText()
							.toString().trim())) {
						etPhoneNumber.setTextColor(Color.parseColor("#000000"));
						ivPhoneImage
								.setBackgroundResource(R.drawable.icon_phone_3);
						view1.setBackgroundResource(R.drawable.line3_nsdk);
					} else {
						etPhoneNumber.setTextColor(Color.parseColor("#919191"));
						etPhoneNumber
								.setHintTextColor(Color.parseColor("#919191"));
						ivPhoneImage
								.setBackgroundResource(R.drawable.icon_phone_1);
						view1.setBackgroundResource(R.drawable.line1_nsdk);
					}
				} else {
					etPhoneNumber.setTextColor(Color.parseColor("#919191"));
					etPhoneNumber
							.setHintTextColor(Color.parseColor("#919191"));
					ivPhoneImage
							.setBackgroundResource(R.drawable.icon_phone_1);
					view1.setBackgroundResource(R.drawable.line1_nsdk);
				}
			}
		});

		etPhoneNumber.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Empty text is ignored, so deleting the last digit leaves the check mark as it was. A
			// wrong mark appears only at 11 characters, so partial numbers are not flagged.
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					boolean result = Utils.checkNumber(context, s.toString());
					if (result) {
						ivPhoneCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
					}
					if (s.length() == 11 && !result) {
						ivPhoneCheck
								.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}
					// The sure button becomes focusable only when all three values are complete
					// and no keypad is open; the code and password watchers repeat this test from
					// their own side.
					if (result && !keyPadShowing && (etPassword.getText().toString().trim().length() == 6) && (etMessage.getText().toString().trim().length() == 4)) {
						btnSure.setFocusable(true);
					}

					// Typing the 11th digit un-highlights the current key and highlights the
					// confirm key at (3,2), so one more center press closes the pad.
					if (s.length() == 11 && keyPadShowing) {
						setKeyBack(row, col);
						row = 3;
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});

		etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Utils.hide(NewBindActivity.this);
					etMessage.setTextColor(Color.parseColor("#15BFE9"));
					etMessage.setHintTextColor(Color.parseColor("#15BFE9"));
					ivMessageImage
							.setBackgroundResource(R.drawable.icon_message_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
				} else if (etMessage.getText().toString().trim().length() == 4) {
					etMessage.setTextColor(Color.parseColor("#000000"));
					ivMessageImage
							.setBackgroundResource(R.drawable.icon_message_3_nsdk);
					view2.setBackgroundResource(R.drawable.line3_nsdk);
				} else {
					etMessage.setTextColor(Color.parseColor("#919191"));
					etMessage.setHintTextColor(Color.parseColor("#919191"));
					ivMessageImage
							.setBackgroundResource(R.drawable.icon_message_1_nsdk);
					view2.setBackgroundResource(R.drawable.line1_nsdk);
				}
			}
		});

		etMessage.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					// Shows the right mark at exactly 4 characters. Shorter input leaves the
					// previous mark until the pad is confirmed.
					if (s.length() == 4) {
						ivMessageCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
					}
					if ((s.length() == 4) && Utils.checkNumber(context, etPhoneNumber.getText().toString().trim()) && !keyPadShowing && etPassword.getText().toString().trim().length() == 6) {
						btnSure.setFocusable(true);
					}

					// Same jump to confirm as for the phone field, here once the code reaches 4
					// digits.
					if (s.length() == 4 && keyPadShowing) {
						setKeyBack(row, col);
						row = 3;
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});

		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					Utils.hide(NewBindActivity.this);
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage
							.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view3.setBackgroundResource(R.drawable.line2_nsdk);
				} else if (etPassword.getText().toString().trim().length() == 6) {
					etPassword.setTextColor(Color.parseColor("#000000"));
					ivPasswordImage
							.setBackgroundResource(R.drawable.icon_lock_3_nsdk);
					view3.setBackgroundResource(R.drawable.line3_nsdk);
				} else {
					etPassword.setTextColor(Color.parseColor("#919191"));
					etPassword.setHintTextColor(Color.parseColor("#919191"));
					ivPasswordImage
							.setBackgroundResource(R.drawable.icon_lock_1_nsdk);
					view3.setBackgroundResource(R.drawable.line1_nsdk);
				}
			}
		});

		etPassword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

				if (s.length() != 0) {
					if (s.length() == 6) {
						ivPasswordCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
					}
					if ((s.length() == 6) && Utils.checkNumber(context, etPhoneNumber.getText().toString().trim()) && !keyPadShowing && etMessage.getText().toString().trim().length() == 4) {
						btnSure.setFocusable(true);
					}

					// Reaching 6 password digits moves the keypad cursor straight to the confirm
					// key.
					if (s.length() == 6 && keyPadShowing) {
						setKeyBack(row, col);
						row = 3;
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});

		// 选择器
		btnMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnMessage.setBackgroundResource(R.drawable.bg_option_2);
					btnMessage.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					btnMessage
							.setBackgroundResource(R.drawable.bg_option_gray);
					btnMessage.setTextColor(Color.parseColor("#919191"));
				}
			}

		});

		// When focus leaves the sure button it stays dimmed at 0.3 alpha either way. Only the
		// background tells complete input (bg_button_2) from incomplete input (bg_button_1).
		btnSure.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnSure.setBackgroundResource(R.drawable.bg_button_2);
					btnSure.setAlpha(1.0f);
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					if ((Utils.checkNumber(context,
							etPhoneNumber.getText().toString().trim()) && !keyPadShowing) 
							&&(etPassword.getText().toString().trim().length() == 6) 
							&& (etMessage.getText().toString().trim().length() == 4)) {
						btnSure.setBackgroundResource(R.drawable.bg_button_2);
						btnSure.setAlpha(0.3f);
					} else {
						btnSure.setBackgroundResource(R.drawable.bg_button_1);
						btnSure.setAlpha(0.3f);
					}
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				}
			}
		});
	}

	/**
	 * Paints the key at (row, col) of the current pad back to its idle look. Delete (3,0) and
	 * confirm (3,2) get a grey drawable and digits go transparent. It reads the parameters, not
	 * the fields.
	 */
	private void setKeyBack(int row, int col) {
		String name = "";
		if (key == 0) {
			// Builds the view id name from the cursor and pad, e.g. key 1 at row 2, col 1 gives
			// "btn_number_211". If key were outside 0..2 the name would stay empty.
			name = "btn_number_" + row + col;
		} else if (key == 1) {
			name = "btn_number_" + row + col + "1";
		} else if (key == 2) {
			name = "btn_number_" + row + col + "2";
		}
		btn = (Button) findViewById(getIdFromR(name));

		if ((row == 3) && (col == 0)) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else if ((row == 3) && (col == 2)) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else {
			btn.setBackgroundColor(Color.TRANSPARENT);
		}
		btn.setTextColor(Color.parseColor("#000000"));
	}


	/**
	 * Highlights the key at (row, col): red for delete, green for confirm, and the common key
	 * background for digits.
	 */
	private void setSureTurnColor(int row, int col) { // 高亮指定坐标的按键
		String name = "";
		if (key == 0) {
			name = "btn_number_" + row + col;
		} else if (key == 1) {
			name = "btn_number_" + row + col + "1";
		} else if (key == 2) {
			name = "btn_number_" + row + col + "2";
		}
		btn = (Button) findViewById(getIdFromR(name));

		if ((row == 3) && (col == 0)) {
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		} else if ((row == 3) && (col == 2)) {
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		} else {
			btn.setBackgroundResource(R.drawable.key_number_bg);
		}
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}

	/**
	 * Resources.getIdentifier returns 0 when no view id has this name; only setButton checks for
	 * that before using the result.
	 */
	private int getIdFromR(String strId) { // 根据String获取id
		return getResources().getIdentifier(strId, "id", context.getPackageName());
	}

	/**
	 * Moves the keypad cursor for one arrow key: it repaints the old key as idle, steps row/col
	 * and clamps them to the 4x3 grid, then highlights the new key. For example, DOWN at row 3
	 * stays at row 3, and LEFT from (1,0) stays at (1,0). Other key codes leave the cursor where
	 * it is and just repaint it.
	 */
	private void setBteFoucsed(int keyCode) {
		String name = "";
		if (key == 0) {
			name = "btn_number_" + row + col;
		} else if (key == 1) {
			name = "btn_number_" + row + col + "1";
		} else if (key == 2) {
			name = "btn_number_" + row + col + "2";
		}
		btn = (Button) findViewById(getIdFromR(name));
		PrintUtils.i("按键码keyCode ==>" + keyCode + " 键盘坐标before ==>" + row
				+ " 和 " + col);
		if ((row == 3) && (col == 0)) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else if ((row == 3) && (col == 2)) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else {
			btn.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}
		btn.setTextColor(Color.parseColor("#000000"));
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		// The letter keys U, D, L and R act as the four arrows, which lets a keyboard drive the
		// pad as well.
		case KeyEvent.KEYCODE_U: // 上
			row--;
			if (row < 0) {
				row = 0;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_D: // 下
			row++;
			if (row > 3) {
				row = 3;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_L: // 左
			col--;
			if (col < 0) {
				col = 0;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_R: // 右
			col++;
			if (col > 2) {
				col = 2;
			}

			break;
		default:
			break;
		}
		if (key == 0) {
			name = "btn_number_" + row + col;
		} else if (key == 1) {
			name = "btn_number_" + row + col + "1";
		} else if (key == 2) {
			name = "btn_number_" + row + col + "2";
		}
		btn = (Button) findViewById(getIdFromR(name));
		PrintUtils.i("button的资源ID==>" + getIdFromR(name));
		btn.setFocusable(true);
		if ((row == 3) && (col == 0)) {
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		} else if ((row == 3) && (col == 2)) {
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		} else {
			btn.setBackgroundResource(R.drawable.key_number_bg);
		}
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}

	/**
	 * Counts center/enter presses since the keypad opened. The press that opens a pad also reaches
	 * the digit dispatch below and makes it 1; addNumber and the delete branch both ignore that
	 * count, so opening a pad never types or deletes anything. It is reset to 0 when the pad is
	 * confirmed or closed with back.
	 */
	private int addOne = 0;
	@SuppressLint("NewApi")
	public boolean dispatchKeyEvent(KeyEvent event) {
		keyTime = System.currentTimeMillis();
		// Only the first key event arriving within 500 ms of onCreate is dropped. Setting
		// startTime to 0 disables the check, so every later event passes.
		if ((keyTime - startTime < 500) && (startTime != 0)) {
			PrintUtils.i("点击确定按钮的时间差" + (keyTime - startTime));
			startTime = 0;
			return false;
		}

		// Key-down events skip all of this and go straight to super, so each action runs once, on
		// release.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:

				/*---------------键盘---------------*/
				if (!keyPadShowing && etPhoneNumber.hasFocus()) {
					keyPadShowing = true;
					key = 0;
					etPhoneNumber.setFocusable(false);
					etMessage.setFocusable(false);
					etPassword.setFocusable(false);
					btnMessage.setFocusable(false);
					btnSure.setFocusable(false);
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage
							.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);

					// 获取焦点后切换到编辑框最后
					String word = etPhoneNumber.getText().toString().trim();
					if (word.length() != 0) {
						etPhoneNumber.setSelection(word.length());
					}
					showKeyPad();

					// A field that is already full opens with the cursor on delete (3,0) rather
					// than a digit. setKeyBack(0,0) clears the default highlight at (0,0) first.
					if (word.length() == 11) {
						row = 3;
						col = 0;
						setKeyBack(0, 0);
						setSureTurnColor(row, col);
					}

				} else if (!keyPadShowing && etMessage.hasFocus()) {
					keyPadShowing = true;
					key = 1;
					etPhoneNumber.setFocusable(false);
					etMessage.setFocusable(false);
					etPassword.setFocusable(false);
					btnMessage.setFocusable(false);
					btnSure.setFocusable(false);
					etMessage.setHintTextColor(Color.parseColor("#15BFE9"));
					etMessage.setTextColor(Color
							.parseColor("#15BFE9"));
					ivMessageImage
							.setBackgroundResource(R.drawable.icon_message_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
					// 获取焦点后切换到编辑框最后
					String word = etMessage.getText().toString().trim();
					if (word.length() != 0) {
						etMessage.setSelection(word.length());
					}
					showKeyPad();

					if (word.length() == 4) {
						row = 3;
						col = 0;
						setKeyBack(0, 0);
						setSureTurnColor(row, col);
					}

				} else if (!keyPadShowing && etPassword.hasFocus()) {
					keyPadShowing = true;
					key = 2;
					etPhoneNumber.setFocusable(false);
					etMessage.setFocusable(false);
					etPassword.setFocusable(false);
					btnMessage.setFocusable(false);
					btnSure.setFocusable(false);
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage
							.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view3.setBackgroundResource(R.drawable.line2_nsdk);
					// 获取焦点后切换到编辑框最后
					String word = etPassword.getText().toString().trim();
					if (word.length() != 0) {
						etPassword.setSelection(word.length());
					}
					showKeyPad();

					if (word.length() == 6) {
						row = 3;
						col = 0;
						setKeyBack(0, 0);
						setSureTurnColor(row, col);
					}
				}

				// These checks run after the field branches above, so a center press on either
				// button acts as a click; the fields are never focused at the same time.
				if (btnMessage.hasFocus()) {
					clickBtn(1);
				} else if (btnSure.hasFocus()) {
					clickBtn(2);
				}
				break;
			default:
				// With a pad open, arrow keys steer the cursor; otherwise they only play a sound,
				// and super below still moves focus normally.
				if (keyPadShowing) {// 设置按钮状态
					setBteFoucsed(event.getKeyCode());
				} else {
					Utils.playMusic(context, "move");
				}
				break;

			}

			// Runs in the same event that may just have opened the pad, which is why addOne is
			// counted here and the first press does nothing.
			if (keyPadShowing && ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				addOne++;
				if (row == 0 && col == 0) { // 1
					addNumber("1");
					Utils.playMusic(context, "sure");
				} else if (row == 0 && col == 1) { // 2
					addNumber("2");
					Utils.playMusic(context, "sure");
				} else if (row == 0 && col == 2) { // 3
					addNumber("3");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 0) { // 4
					addNumber("4");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 1) { // 5
					addNumber("5");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 2) { // 6
					addNumber("6");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 0) { // 7
					addNumber("7");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 1) { // 8
					addNumber("8");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 2) { // 9
					addNumber("9");
					Utils.playMusic(context, "sure");
				} else if (row == 3 && col == 0 && addOne != 1) { // del
					if (key == 0) {
						deleteNumber(etPhoneNumber);
					} else if (key == 1) {
						deleteNumber(etMessage);
					} else if (key == 2) {
						deleteNumber(etPassword);
					}
					Utils.playMusic(context, "delete");
				} else if (row == 3 && col == 1) { // 0
					addNumber("0");
					Utils.playMusic(context, "sure");
				} else if (row == 3 && col == 2) { // 确定
					PrintUtils.i("按键==>确认键");
					keyPadShowing = false;
					if (key == 0) {
						accountKey.setVisibility(View.GONE);
						Utils.setLocation(etPhoneNumber);
					} else if (key == 1) {
						messageKey.setVisibility(View.GONE);
						Utils.setLocation(etMessage);
						// Re-enables touch-mode focus on the code and password fields. The phone
						// field never has it cleared in this class.
						etMessage.setFocusableInTouchMode(true);
					} else if (key == 2) {
						passwordKey.setVisibility(View.GONE);
						Utils.setLocation(etPassword);
						etPassword.setFocusableInTouchMode(true);
					}

					Utils.playMusic(context, "sure");
					PrintUtils.i("初始化前按钮==>" + row + " == " + col);
					setKeyBack(row, col);
					setButton(key, 0, 0);
					PrintUtils.i("初始化后按钮==>" + row + " == " + col);
					addOne = 0;
					etPhoneNumber.setFocusable(true);
					etPassword.setFocusable(true);
					etMessage.setFocusable(true);
					btnSure.setFocusable(false);
					// A running countdown keeps the get-code button unfocusable so it cannot be
					// pressed again before the timer ends.
					if (second != 60) {
						btnMessage.setFocusable(false);
					} else {
						btnMessage.setFocusable(true);
					}
					Utils.hide(this);
					String account = etPhoneNumber.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					String message = etMessage.getText().toString().trim();

					boolean result = Utils.checkNumber(context, account);
					// Only the branch for the pad just closed applies: a valid phone moves focus
					// to get-code, a 4-digit code moves it to the password field, and a wrong
					// value only shows the wrong mark.
					if (!result && key == 0) {
						ivPhoneCheck
								.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					} else if (result && key == 0) {
						ivPhoneCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
						btnMessage.requestFocus(); // 将焦点设置到获取验证码按钮
					} else if (password.length() == 6 && key == 2) {
						ivPasswordCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
					} else if (password.length() < 6 && key == 2) {
						ivPasswordCheck
								.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					} else if (message.length() == 4 && key == 1){
						ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
						etPassword.requestFocus(); //将焦点设置到密码框
					} else if (message.length() < 4 && key == 1){
						ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}
					// When all three values are complete, focus ends on the sure button,
					// overriding the requests above.
					if (Utils.checkNumber(context, account) && password.length() == 6 && message.length() == 4) {
						btnSure.setFocusable(true);
						btnSure.requestFocus(); // 将焦点设置到确认键
					}
				}
			}
			PrintUtils.i("按键==> " + event.getKeyCode() + "账号还是密码==> " + key
					+ "keyPadShowing==>" + keyPadShowing);
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Back closes whichever pad is visible and then runs the same restore and focus steps as the
	 * confirm key. The activity finishes only when no pad was open. This path does not reset the
	 * sure button's focusability before the final check.
	 */
	public void onBackPressed() {
		if (accountKey.getVisibility() == View.VISIBLE) {
			accountKey.setVisibility(View.GONE);
			Utils.setLocation(etPhoneNumber);
		} else if (messageKey.getVisibility() == View.VISIBLE) {
			messageKey.setVisibility(View.GONE);
			etMessage.setFocusableInTouchMode(true);
			Utils.setLocation(etMessage);
		} else if (passwordKey.getVisibility() == View.VISIBLE) {
			passwordKey.setVisibility(View.GONE);
			etPassword.setFocusableInTouchMode(true);
			Utils.setLocation(etPassword);
		}
		if (keyPadShowing) {
			keyPadShowing = false;
			setKeyBack(row, col);
			setButton(key, 0, 0);
			addOne = 0;
			etPhoneNumber.setFocusable(true);
			etPassword.setFocusable(true);
			etMessage.setFocusable(true);
			if (second != 60) {
				btnMessage.setFocusable(false);
			} else {
				btnMessage.setFocusable(true);
			}

			Utils.hide(this);
			String account = etPhoneNumber.getText().toString().trim();
			String message = etMessage.getText().toString().trim();
			String password = etPassword.getText().toString().trim();

			boolean result = Utils.checkNumber(context, account);
			if (!result && key == 0) {
				ivPhoneCheck
						.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			} else if (result && key == 0) {
				ivPhoneCheck
						.setBackgroundResource(R.drawable.icon_right_nsdk);
				btnMessage.requestFocus(); // 将焦点设置到获取验证码按钮
			} else if (password.length() == 6 && key == 2) {
				ivPasswordCheck
						.setBackgroundResource(R.drawable.icon_right_nsdk);
			} else if (password.length() < 6 && key == 2) {
				ivPasswordCheck
						.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			} else if (message.length() == 4 && key == 1){
				ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
				etPassword.requestFocus(); //将焦点设置到密码框
			} else if (message.length() < 4 && key == 1){
				ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			}
			if (Utils.checkNumber(context, account) && password.length() == 6 && message.length() == 4) {
				btnSure.setFocusable(true);
				btnSure.requestFocus(); // 将焦点设置到确认键
			}
		} else {
			finish();
		}
	}


	/**
	 * Resets the cursor fields to the given position and highlights that key on the given pad. The
	 * id>0 guard leaves btn untouched when no view matches the name.
	 */
	private void setButton(int type, int row, int col) {
		String name = "";
		this.row = row;
		this.col = col;

		if (type == 0) {
			name = "btn_number_" + this.row + this.col;
		} else if (type == 1) {
			name = "btn_number_" + this.row + this.col + "1";
		} else if (type == 2) {
			name = "btn_number_" + this.row + this.col + "2";
		}
		int id = getIdFromR(name);
		if (id > 0) {
			btn = (Button) findViewById(id);
			btn.setFocusable(true);
			btn.setBackgroundResource(R.drawable.key_number_bg);
			btn.setTextColor(Color.parseColor("#f0f0f0"));
		}
	}

	@SuppressLint("NewApi")
	private void showKeyPad() {
		if (key == 0) {
			accountKey.setVisibility(View.VISIBLE);
		} else if (key == 1) {
			messageKey.setVisibility(View.VISIBLE);
		} else if (key == 2) {
			passwordKey.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * type 1 is the get-code button and type 2 the sure button.
	 */
	private void clickBtn(int type) {
		switch (type) {
		case 1:
			// An invalid phone number shows a toast and starts no countdown or request.
			if (!Utils.checkNumber(context, etPhoneNumber.getText().toString()
					.trim())) {
				Utils.toastCenter(context, "手机号输入有误,请重新输入");
				return;
			}
			// The countdown starts by showing "60秒"; the first tick one second later shows "59 秒".
			etMessage.requestFocus(); //将焦点设置到验证码框
			btnMessage.setFocusable(false);
			btnMessage.setBackgroundResource(R.drawable.bg_option_gray);
			btnMessage.setTextColor(Color.parseColor("#919191"));
			btnMessage.setText(second + "秒");
			handler.sendEmptyMessageDelayed(100, 1000);
			getCode();
			break;
		case 2:
			clickBtnSure();
			break;
		default:
			break;
		}
	}

	/**
	 * Appends one digit to the active field, capped at 11, 4 or 6 characters for key 0, 1 or 2.
	 * Extra presses at the cap are ignored. The field is rewritten with setText, so its text
	 * watcher runs on every digit.
	 */
	private void addNumber(String number) {
		if (addOne == 1) {
			return;
		}
		if (key == 0) {
			String firstNumber = etPhoneNumber.getText().toString().trim();
			if (firstNumber.length() < 11) {
				etPhoneNumber.setText(firstNumber + number);
			}
		} else if (key == 1) {
			String firstNumber = etMessage.getText().toString().trim();
			if (firstNumber.length() < 4) {
				etMessage.setText(firstNumber + number);

			}
		} else if (key == 2) {
			String firstNumber = etPassword.getText().toString().trim();
			if (firstNumber.length() < 6) {
				etPassword.setText(firstNumber + number);
			}
		}
	}

	/**
	 * Removes the last character of the trimmed text, e.g. "1234" becomes "123", and "5" becomes
	 * empty. An empty field is left unchanged.
	 */
	private void deleteNumber(EditText et) {
		String firstNumber = et.getText().toString().trim();
		if (!TextUtils.isEmpty(firstNumber)) {
			if (firstNumber.length() == 1) {
				et.setText("");
			} else if (firstNumber.length() > 1) {
				String secondNumber = firstNumber.substring(0,
						firstNumber.length() - 1);
				if (secondNumber.length() != 0) {
					et.setText(secondNumber);
				}
			}
		}
	}

	/**
	 * Requests a binding code for the number in the phone field. A Boolean false result shows a
	 * toast, and a failed request shows the message it reports.
	 */
	private void getCode() {
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", etPhoneNumber.getText().toString());
				return NetWorkUrlTool.initUrl(context, "user/sendBindCode?",
						map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				if (obj instanceof Boolean) {
					if (!(Boolean) obj) {
						Utils.toastCenter(context, "获取验证码失败,请检查手机号是否有误");
					}
				}
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}

			@Override
			public void onRequestFailed(String msg) {
				Utils.toastCenter(context, msg);
			}
		});
	}

	/**
	 * Number of automatic retries already made for the current bind attempt, from 0 to 3.
	 */
	private int retryCount = 0;

	/**
	 * Validates the three values again before sending, because it is also reached from handler
	 * message 1000 as well as the sure button. Each retry therefore reads the current field text.
	 */
	private void clickBtnSure() {
		final String account = etPhoneNumber.getText().toString().trim();
		final String message = etMessage.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		PrintUtils.i("this is phone number==>" + account);
		if (!Utils.checkNumber(context, account)) {
			Utils.toastCenter(context, "手机号输入有误,请重新输入");
			return;
		}
		if (message.length() != 4) {
			Utils.toastCenter(context, "验证码输入有误,请重新输入");
			return;
		}
		if (password.length() != 6) {
			Utils.toastCenter(context, "密码输入有误,请重新输入");
			return;
		}
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", account);
				map.put("password", password);
				map.put("code", message);
				return NetWorkUrlTool.initUrl(context, "user/bindPhonenumber?",
						map);
			}

			// Reads user_id, gold and type as ints. If any is missing or not numeric, the
			// JSONException is caught and only printed, so nothing is stored and the screen stays
			// open.
			@Override
			public void onRequestFinish(Object obj) {
				try {
					String userId = String.valueOf(((JSONObject) obj)
							.getInt("user_id"));
					String userGold = String
							.valueOf(((JSONObject) obj).getInt("gold"));
					String type = String.valueOf(((JSONObject) obj)
							.getInt("type"));
					// Stores the account and password, then reports a successful login through the
					// common singleton and removes both the login activity and this one from its
					// list.
					GSPreferenceTool.putString(context, "account", account);
					GSPreferenceTool.putString(context, "password",
							password);
					IxnonexAccount ixnonexAccount = new IxnonexAccount(userId,
							userGold, account, type);
					/*------------绑定手机号成功后直接登录成功-----------*/
					GSPreferenceTool.putString(context, "accounttype", "account");
					IxnoNexCommon.getInstance().setmPhoneNum(account);
					IxnoNexCommon.getInstance().setAccountType("account");
					IxnoNexCommon.getInstance().IsBind();

					IxnoNexCommon.getInstance().youleLoginSuccess(
							ixnonexAccount, "0");
					IxnoNexCommon.getInstance().deleteActivity(
							NewLoginActivity.class.getName());
					IxnoNexCommon.getInstance().deleteActivity(
							NewBindActivity.class.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				String error = "";
				// Failures 1 to 3 schedule another attempt one second later, tagged bind1, bind2
				// and bind3. The 4th failure (retryCount 3) shows the error, resets the count to 0
				// and makes no further attempt, so there are four requests in total.
				if (retryCount < 3) {
					handler.sendEmptyMessageDelayed(1000, 1000);
					if (retryCount == 0) {
						error = "bind1";
					} else if (retryCount == 1) {
						error = "bind2";
					} else {
						error = "bind3";
					}
					retryCount++;
				} else {

					// An empty session in the common singleton gets its own message instead of the
					// server's text.
					if (IxnoNexCommon.getInstance().getSession().equals("")) {
						Utils.toastCenter(context, "SDK初始化存在问题尝试重新登录");
					} else {
						Utils.toastCenter(context, msg);
					}
					// The message text decides where focus goes: an already-bound phone marks the
					// phone field wrong and clears the password mark, and an invalid or expired
					// code marks the code field.
					if (msg.equals("手机号已绑定,请更换手机号")
							|| msg.equals("当前帐号已经绑定了一个手机号码")) {
						etPhoneNumber.requestFocus();
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
						ivPasswordCheck.setBackgroundResource(0);
					} else if (msg.equals("校验码不正确或已过期")) {
						etMessage.requestFocus();
						ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}
					IxnoNexCommon.getInstance().onInitFailed();
					retryCount = 0;
				}
				// Runs after every failure, including the final one, using the tag chosen above.
				GSErrorTool.sendError(error, context);
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IxnoNexCommon.getInstance().onExitSdk();
		mAlive = false;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}

	@Override
	public String onRequestStart() {
		return null;
	}

	@Override
	public void onRequestFinish(Object obj) {

	}

	@Override
	public void onRequestFailed(String msg) {

	}
}
