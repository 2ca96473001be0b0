/*
 * Runs a phone-number and password login screen driven by a remote control's D-pad, using two
 * on-screen numeric pads in place of the system keyboard. Pressing center or enter on a field
 * opens that field's pad, and dispatchKeyEvent then moves a highlighted cell across a 4x3 grid
 * held in row and col. Cells are found by building resource ids from the grid position. Confirming
 * on the pad or pressing back closes it, checks both fields and hands focus onward. The login
 * button sends both values through GSRequestTool, which retries failures through the handler
 * before giving up.
 */
package com.cq.activitynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

@SuppressLint("NewApi")
public class NewLoginActivity extends Activity implements
		GSRequestInterface {
	private Context context;
	private EditText etPhoneNumber, etPassword;
	private ImageView ivPhoneImage, ivPhoneCheck, ivPasswordImage,
			ivPasswordCheck, ivWeChat, view1, view2;
	private Button btnRegister, btnForget, btnSure, btn;
	/**
	 * row and col are the highlighted pad cell, with row 0 to 3 and col 0 to 2; key picks the pad,
	 * 0 for the phone pad and 1 for the password pad, and decides which resource-id suffix and
	 * which field every pad method uses.
	 */
	private int row = 0, col = 0, key = 0;
	private LinearLayout accountKey, passwordKey;
	/**
	 * keyPadShowing is true while a pad has the D-pad; mAlive is reported to the request tool
	 * through getActivityRunnable and becomes false in onDestroy.
	 */
	private boolean keyPadShowing = false, mAlive;
	/**
	 * startTime is used once, to drop a key that arrives within 500 ms of creation; it is then
	 * zeroed so the check stops firing.
	 */
	private long startTime, keyTime;
	/**
	 * Counts center or enter presses while a pad is open. The press that opens a pad also reaches
	 * the pad-press code, making this 1, and addNumber and delete ignore that first press so it
	 * types nothing.
	 */
	private int addOne = 0;
	/**
	 * Counts automatic login retries for the current attempt, from 0 to 3, and is reset to 0 once
	 * the final failure has been handled.
	 */
	private int retryCount = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A message with what 1000 is posted by onRequestFailed one second after a failure, so
			// this reruns the whole login request.
			case 1000:
				clickBtnSure();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		context = NewLoginActivity.this;
		mAlive = true;
		// Read by dispatchKeyEvent so that an early key event, for example the key-up left over
		// from the press that opened this screen, is swallowed.
		startTime = System.currentTimeMillis();
		// Registers this screen with IxnoNexCommon, which later closes it by class name after a
		// successful login.
		IxnoNexCommon.getInstance().addActivity(NewLoginActivity.this);
		// 初始化声音
		Utils.initSound(context);
		initView();
		getFocus();
	}

	/**
	 * Binds every view and sets the starting focus rules before getFocus attaches listeners;
	 * onCreate calls it first because every listener reads these fields.
	 */
	private void initView() {
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etPassword = (EditText) findViewById(R.id.et_password_number);
		ivPhoneImage = (ImageView) findViewById(R.id.iv_phone_image);
		ivPhoneCheck = (ImageView) findViewById(R.id.iv_phone_check);
		ivPasswordImage = (ImageView) findViewById(R.id.iv_password_image);
		ivPasswordCheck = (ImageView) findViewById(R.id.iv_password_check);
		view1 = (ImageView) findViewById(R.id.view_1);
		view2 = (ImageView) findViewById(R.id.view_2);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnForget = (Button) findViewById(R.id.btn_password_forget);
		btnSure = (Button) findViewById(R.id.btn_sure);
		ivWeChat = (ImageView) findViewById(R.id.iv_login_wechat);
		accountKey = (LinearLayout) findViewById(R.id.linear_key_board_1);
		passwordKey = (LinearLayout) findViewById(R.id.linear_key_board_2);
		// 两个键盘都隐藏
		accountKey.setVisibility(View.GONE);
		// Both pads stay hidden until the user presses center or enter on one of the fields.
		passwordKey.setVisibility(View.GONE);
		// 手机号光标显示（获取焦点）
		Utils.setLocation(etPhoneNumber);
		// 设置其他区域可以操作
		etPhoneNumber.setFocusable(true);
		btnRegister.setFocusable(true);
		btnForget.setFocusable(true);
		etPassword.setFocusable(true);
		// The login button starts out unfocusable, so D-pad navigation skips it until both fields
		// hold usable values.
		btnSure.setFocusable(false);
		ivWeChat.setFocusable(true);

	}

	private void getFocus() {
		// Focused fields turn blue; on losing focus the phone field turns black with the third
		// icon only when it holds 11 characters that Utils.checkNumber accepts, otherwise it falls
		// back to gray.
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Utils.hide(NewLoginActivity.this);
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);
				} else {
					if (etPhoneNumber.getText().toString().trim().length() != 11
							|| !Utils.checkNumber(context, etPhoneNumber
									.getText().toString().trim())) {
						etPhoneNumber.setTextColor(Color.parseColor("#919191"));
						etPhoneNumber.setHintTextColor(Color
								.parseColor("#919191"));
						ivPhoneImage
								.setBackgroundResource(R.drawable.icon_phone_1);
						view1.setBackgroundResource(R.drawable.line1_nsdk);
					} else {
						etPhoneNumber.setTextColor(Color.parseColor("#000000"));
						ivPhoneImage
								.setBackgroundResource(R.drawable.icon_phone_3);
						view1.setBackgroundResource(R.drawable.line3_nsdk);
					}
				}
			}
		});
		// Updates the phone check mark as digits arrive and, once 11 are entered, moves the pad
		// highlight to the confirm cell.
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text changes nothing, so a cleared field keeps its last check icon.
				if (s.length() != 0) {
					boolean result = Utils.checkNumber(context, s.toString());
					if (result) {
						ivPhoneCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
					}
					// The wrong icon is set only at full length, so a shorter invalid number
					// leaves the previous icon in place.
					if (s.length() == 11) {
						if (!result) {
							ivPhoneCheck
									.setBackgroundResource(R.drawable.icon_wrong_nsdk);
						}
					}
					// The login button becomes reachable only with a valid number, a 6-character
					// password and no pad open.
					if (result
							&& !keyPadShowing
							&& etPassword.getText().toString().trim().length() == 6) {
						btnSure.setFocusable(true);
					}
					// Typing the eleventh digit restores the current cell and highlights row 3 col
					// 2, so one more press confirms.
					if (s.length() == 11 && keyPadShowing) {
						setKeyBack(row, col);
						row = 3;
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Utils.hide(NewLoginActivity.this);
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage
							.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
				} else {
					// The password counts as complete only at exactly 6 characters once trimmed;
					// any other length shows the gray state.
					if (etPassword.getText().toString().trim().length() != 6) {
						etPassword.setTextColor(Color.parseColor("#919191"));
						etPassword.setHintTextColor(Color.parseColor("#919191"));
						ivPasswordImage
								.setBackgroundResource(R.drawable.icon_lock_1_nsdk);
						view2.setBackgroundResource(R.drawable.line1_nsdk);
					} else {
						etPassword.setTextColor(Color.parseColor("#000000"));
						ivPasswordImage
								.setBackgroundResource(R.drawable.icon_lock_3_nsdk);
						view2.setBackgroundResource(R.drawable.line3_nsdk);
					}
				}
			}
		});
		// Mirrors the phone watcher for a 6-character password: it sets the right icon, may make
		// the login button reachable and jumps the highlight to confirm.
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					if (s.length() == 6) {
						ivPasswordCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
					}
					if (s.length() == 6
							&& Utils.checkNumber(context, etPhoneNumber
									.getText().toString().trim())
							&& !keyPadShowing) {
						btnSure.setFocusable(true);
					}
					// Example: with the password pad open and five digits typed, entering a sixth
					// moves the highlight from its cell to the confirm cell.
					if (s.length() == 6 && keyPadShowing) {
						setKeyBack(row, col);
						row = 3;
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});
		// 注册
		btnRegister.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnRegister.setBackgroundResource(R.drawable.bg_option_2);
					btnRegister.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					btnRegister
							.setBackgroundResource(R.drawable.bg_option_gray);
					btnRegister.setTextColor(Color.parseColor("#919191"));
				}
			}
		});
		// 忘记密码
		btnForget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnForget.setBackgroundResource(R.drawable.bg_option_2);
					btnForget.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					btnForget.setBackgroundResource(R.drawable.bg_option_gray);
					btnForget.setTextColor(Color.parseColor("#919191"));
				}
			}
		});
		// 确定
		btnSure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The button is fully opaque only while focused; unfocused it stays at 0.3 alpha,
				// and its background shows whether both fields are ready.
				if (hasFocus) {
					btnSure.setBackgroundResource(R.drawable.bg_button_2);
					btnSure.setAlpha(1f);
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					if (Utils.checkNumber(context, etPhoneNumber.getText()
							.toString().trim())
							&& !keyPadShowing
							&& etPassword.getText().toString().trim().length() == 6) {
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
		// 微信登录
		ivWeChat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivWeChat.setBackgroundResource(R.drawable.icon_wei_2_nsdk);
				} else {
					ivWeChat.setBackgroundResource(R.drawable.icon_wei_1_nsdk);
				}
			}
		});

	}

	/**
	 * 显示键盘
	 */
	private void showKeyPad() {
		// key is set just before this call, so the pad that opens matches the field that had
		// focus.
		if (key == 0) {
			accountKey.setVisibility(View.VISIBLE);
		} else {
			passwordKey.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化键盘位置
	 */
	private void setButton(int type, int row, int col) {
		// Moves the stored highlight to the given cell and paints it; callers pass 0, 0 after a
		// pad closes so the next opening starts on digit 1.
		this.row = row;
		this.col = col;
		PrintUtils.i("初始化按键坐标 ==>" + this.row + " == " + this.col);
		String name;
		// Ids are "btn_number_" plus row and col, with a trailing "1" on the password pad; for
		// example type 1, row 2, col 0 gives "btn_number_201".
		if (type == 0) {
			name = "btn_number_" + this.row + this.col;
		} else {
			name = "btn_number_" + this.row + this.col + "1";
		}
		int id = getIdFromR(name);
		// getIdentifier returns 0 for an unknown name, so only a cell that exists is touched here.
		if (id > 0) {
			btn = (Button) findViewById(id);
			btn.setFocusable(true);
			btn.setBackgroundResource(R.drawable.key_number_bg);
			btn.setTextColor(Color.parseColor("#f0f0f0"));
		}
	}

	/**
	 * 还原按钮
	 * 
	 * @param row
	 * @param col
	 */
	private void setKeyBack(int row, int col) {
		String name;
		// Repaints a cell as unselected: the delete and confirm cells at row 3 keep a gray key
		// background and digit cells go transparent, all with black text.
		if (key == 0) {
			name = "btn_number_" + row + col;
		} else {
			name = "btn_number_" + row + col + "1";
		}
		btn = (Button) findViewById(getIdFromR(name));
		// Both row 3 branches apply the same drawable; only digit cells differ.
		if (row == 3 && col == 0) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else if (row == 3 && col == 2) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else {
			btn.setBackgroundColor(Color.TRANSPARENT);
		}
		btn.setTextColor(Color.parseColor("#000000"));
	}

	/**
	 * 确定和删除变色
	 * 
	 * @param row
	 * @param col
	 */
	private void setSureTurnColor(int row, int col) {
		String name;
		// Paints the selected look: red for delete at row 3 col 0, green for confirm at row 3 col
		// 2, and the common key background for any digit.
		if (key == 0) {
			name = "btn_number_" + row + col;
		} else {
			name = "btn_number_" + row + col + "1";
		}
		btn = (Button) findViewById(getIdFromR(name));
		if (row == 3 && col == 0) {
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		} else if (row == 3 && col == 2) {
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		} else {
			btn.setBackgroundResource(R.drawable.key_number_bg);
		}
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}

	/**
	 * 根据布局名复制获取view对象的id
	 * 
	 * @param strId
	 *            view的name
	 * @return 对应该的int值
	 */
	private int getIdFromR(String strId) {
		// Looks up a view id by its resource name in this app's package, which lets the pad
		// methods reach each cell from its row and column.
		return getResources().getIdentifier(strId, "id", context.getPackageName());
	}

	/**
	 * 键盘移动
	 * 
	 * @param keyCode
	 */
	private void setBteFoucsed(int keyCode) {
		// Clears the highlight from the current cell, moves one step in the pressed direction,
		// then highlights the new cell.
		String name;
		if (key == 0) {
			name = "btn_number_" + row + col;
		} else {
			name = "btn_number_" + row + col + "1";
		}
		PrintUtils.i("移动前的键盘坐标Before ==>" + row + " == " + col);
		btn = (Button) findViewById(getIdFromR(name));
		if (row == 3 && col == 0) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else if (row == 3 && col == 2) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		} else {
			btn.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}
		btn.setTextColor(Color.parseColor("#000000"));
		// The letter keys D, U, R and L move like the D-pad arrows; each move is clamped to the
		// grid, so for example RIGHT at col 2 stays at col 2, and any other key re-highlights the
		// same cell.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_D:
			row++;
			if (row > 3) {
				row = 3;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_U:
			row--;
			if (row < 0) {
				row = 0;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_R:
			col++;
			if (col > 2) {
				col = 2;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_L:
			col--;
			if (col < 0) {
				col = 0;
			}
			break;
		}
		PrintUtils.i("移动后的键盘坐标Next ==>" + row + " == " + col);
		// The new cell is looked up from the updated row and col, with the same suffix rule as
		// before the move.
		if (key == 0) {
			name = "btn_number_" + row + col;
		} else {
			name = "btn_number_" + row + col + "1";
		}
		btn = (Button) findViewById(getIdFromR(name));
		if (row == 3 && col == 0) {
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		} else if (row == 3 && col == 2) {
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		} else {
			btn.setBackgroundResource(R.drawable.key_number_bg);
		}
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Example: a key 300 ms after onCreate gives 300 < 500, so the event is dropped and
		// returns false, and startTime becomes 0 so later keys pass.
		keyTime = System.currentTimeMillis();
		if (keyTime - startTime < 500 && startTime != 0) {
			PrintUtils.i("确认键的时间差" + (keyTime - startTime));
			startTime = 0;
			return false;
		}
		// Only key-up events run the login logic; key-down events and all handled key-ups still go
		// on to super at the end.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// 弹出键盘状态1
				if (!keyPadShowing && etPhoneNumber.hasFocus()) {
					// Opening the phone pad makes every other view unfocusable, so the framework's
					// focus movement cannot leave the field while the arrows steer row and col.
					keyPadShowing = true;
					key = 0;
					etPhoneNumber.setFocusable(false);
					etPassword.setFocusable(false);
					btnRegister.setFocusable(false);
					btnForget.setFocusable(false);
					btnSure.setFocusable(false);
					ivWeChat.setFocusable(false);
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage
							.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);
					// The cursor is put after the last character so digits from the pad are
					// appended at the end.
					String word = etPhoneNumber.getText().toString().trim();
					if (word.length() != 0) {
						etPhoneNumber.setSelection(word.length());
					}
					showKeyPad();
					// 如果等于11位默认选中删除按钮
					if (word.length() == 11) {
						// A full 11-digit number starts the highlight on delete at row 3 col 0,
						// since the next likely action is a correction.
						this.row = 3;
						this.col = 0;
						// Clears the digit-1 cell at 0, 0, which is where the highlight sits when
						// the pad was last closed through confirm or back.
						setKeyBack(0, 0);
						setSureTurnColor(row, col);
					}
					// 长度=0，不触发选择按钮设置
				} else if (!keyPadShowing && etPassword.hasFocus()) {
					// 弹出键盘状态2
					keyPadShowing = true;
					// Same as the phone branch but for the password pad, with 6 characters as the
					// full length.
					key = 1;
					etPhoneNumber.setFocusable(false);
					etPassword.setFocusable(false);
					btnRegister.setFocusable(false);
					btnForget.setFocusable(false);
					btnSure.setFocusable(false);
					ivWeChat.setFocusable(false);
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage
							.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
					String word = etPassword.getText().toString().trim();
					if (word.length() != 0) {
						etPassword.setSelection(word.length());
					}
					showKeyPad();
					// 如果等于6位默认选中删除按钮
					if (word.length() == 6) {
						this.row = 3;
						this.col = 0;
						setKeyBack(0, 0);
						setSureTurnColor(row, col);
					}
				}
				// 注册
				if (btnRegister.hasFocus()) {
					// These buttons react only when the pad is closed, because an open pad makes
					// them unfocusable.
					clickBtn(1);
				}
				// 忘记密码
				else if (btnForget.hasFocus()) {
					clickBtn(2);
				}
				// 微信登录
				else if (ivWeChat.hasFocus()) {
					clickBtn(3);
				} else if (btnSure.hasFocus()) {
					clickBtn(4);
				}
				break;
			// 其他按键
			default:
				// 键盘显示时移动选中按键
				if (keyPadShowing) {
					// While a pad is open every other key-up moves the highlight; otherwise the
					// WeChat icon is made focusable again and a move sound plays.
					setBteFoucsed(event.getKeyCode());
				} else {
					ivWeChat.setFocusable(true);
					Utils.playMusic(context, "move");

				}
				break;

			}
			// 点击了键盘的确认按钮
			if (keyPadShowing
					&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// Reached on the same press that opened a pad, since keyPadShowing is already true
				// by now, which is why addOne is counted before the cell is acted on.
				addOne++;
				// The grid maps to a phone keypad: rows 0 to 2 give digits 1 to 9 left to right,
				// and row 3 gives delete, 0 and confirm.
				if (row == 0 && col == 0) {
					addNumber("1");
					Utils.playMusic(context, "sure");
				} else if (row == 0 && col == 1) {
					addNumber("2");
					Utils.playMusic(context, "sure");
				} else if (row == 0 && col == 2) {
					addNumber("3");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 0) {
					addNumber("4");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 1) {
					addNumber("5");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 2) {
					addNumber("6");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 0) {
					addNumber("7");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 1) {
					addNumber("8");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 2) {
					addNumber("9");
					Utils.playMusic(context, "sure");
				} else if (row == 3 && col == 0 && addOne != 1) {
					if (key == 0) {
						deleteNumber(etPhoneNumber);
					} else if (key == 1) {
						deleteNumber(etPassword);
					}
					Utils.playMusic(context, "delete");
				} else if (row == 3 && col == 1) {
					addNumber("0");
					Utils.playMusic(context, "sure");
				} else if (row == 3 && col == 2) {
					// 点击确认隐藏键盘
					PrintUtils.i("点击确认按钮" + "==>keyPadShowing" + keyPadShowing);
					// Confirm closes the pad, returns the field's cursor, and resets the highlight
					// to 0, 0 for the next opening.
					keyPadShowing = false;
					if (key == 0) {
						accountKey.setVisibility(View.GONE);
						Utils.setLocation(etPhoneNumber);
					} else {
						passwordKey.setVisibility(View.GONE);
						etPassword.setFocusableInTouchMode(true);
						Utils.setLocation(etPassword);
					}
					Utils.playMusic(context, "sure");
					PrintUtils.i("初始化前按钮" + "==>" + row + " == " + col);
					// The old cell is cleared before setButton overwrites row and col; reversing
					// the order would leave the confirm cell painted.
					setKeyBack(row, col);
					setButton(key, 0, 0);
					PrintUtils.i("初始化后按钮" + "==>" + row + " == " + col);
					addOne = 0;
					etPhoneNumber.setFocusable(true);
					etPassword.setFocusable(true);
					btnRegister.setFocusable(true);
					btnForget.setFocusable(true);
					btnSure.setFocusable(false);
					Utils.hide(NewLoginActivity.this);
					// 当前输入内容
					String account = etPhoneNumber.getText().toString().trim();
					// After confirm on the phone pad, a valid number shows the right icon and
					// passes focus to the password field, while an invalid one shows the wrong
					// icon.
					String password = etPassword.getText().toString().trim();
					boolean result = Utils.checkNumber(context, account);
					if (!result && key == 0) {
						ivPhoneCheck
								.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					} else {
						if (result && key == 0) {
							ivPhoneCheck
									.setBackgroundResource(R.drawable.icon_right_nsdk);
							etPassword.requestFocus();
							etPassword.setFocusable(true);
						} else {
							// A password shorter than 6 gets the wrong icon; the pad caps input at
							// 6, so longer values do not come from it.
							if (password.length() == 6 && key == 1) {
								ivPasswordCheck
										.setBackgroundResource(R.drawable.icon_right_nsdk);
							} else if (password.length() < 6 && key == 1) {
								ivPasswordCheck
										.setBackgroundResource(R.drawable.icon_wrong_nsdk);
							}
						}
						// When both values are usable, focus jumps straight to the login button so
						// one more press signs in.
						if (result && password.length() == 6) {
							btnSure.setFocusable(true);
							btnSure.requestFocus();
						}
					}
				}
			}
			PrintUtils.i("账号0还是密码1==> " + key + " keyPadShowing==>" + keyPadShowing);
		}
		// Handled events still reach the framework, which is why focusability, not consumption, is
		// what keeps focus still while a pad is open.
		return super.dispatchKeyEvent(event);

	}

	@Override
	public void onBackPressed() {
		// Back first hides whichever pad is visible and returns the cursor to its field.
		if (accountKey.getVisibility() == View.VISIBLE) {
			accountKey.setVisibility(View.GONE);
			Utils.setLocation(etPhoneNumber);
		} else if (passwordKey.getVisibility() == View.VISIBLE) {
			passwordKey.setVisibility(View.GONE);
			etPassword.setFocusableInTouchMode(true);
			Utils.setLocation(etPassword);
		}
		// With a pad open, back does the same reset and checks as the pad's confirm cell and also
		// restores the WeChat icon's focus; with no pad open it closes the screen.
		if (keyPadShowing) {
			// 重新初始化键盘
			keyPadShowing = false;
			setKeyBack(row, col);
			setButton(key, 0, 0);
			addOne = 0;
			etPhoneNumber.setFocusable(true);
			etPassword.setFocusable(true);
			btnRegister.setFocusable(true);
			btnForget.setFocusable(true);
			btnSure.setFocusable(false);
			ivWeChat.setFocusable(true);
			Utils.hide(NewLoginActivity.this);
			// 当前输入内容
			String account = etPhoneNumber.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			boolean result = Utils.checkNumber(context, account);
			if (!result && key == 0) {
				ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			} else {
				if (result && key == 0) {
					ivPhoneCheck
							.setBackgroundResource(R.drawable.icon_right_nsdk);
					etPassword.requestFocus();
				} else {
					if (password.length() == 6 && key == 1) {
						ivPasswordCheck
								.setBackgroundResource(R.drawable.icon_right_nsdk);
					} else if (password.length() < 6 && key == 1) {
						ivPasswordCheck
								.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}
				}
				if (result && password.length() == 6) {
					btnSure.setFocusable(true);
					btnSure.requestFocus();
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * 加数字
	 */
	private void addNumber(String number) {
		// 防止快速输入两个
		if (addOne == 1) {

		} else {
			// Skips the opening press counted in addOne; otherwise it appends one digit to the
			// field for the current key, ignoring it once the field is full.
			if (key == 0) {
				String firstNumber = etPhoneNumber.getText().toString().trim();
				// Example: "1381234567" has 10 characters, so one more digit is appended; at 11
				// further digits are dropped.
				if (firstNumber.length() < 11) {
					etPhoneNumber.setText(firstNumber + number);
				}
			} else {
				String firstNumber = etPassword.getText().toString().trim();
				if (firstNumber.length() < 6) {
					etPassword.setText(firstNumber + number);
				}
			}
		}

	}

	/**
	 * 删除数字
	 */
	private void deleteNumber(EditText et) {
		// Removes the last character of the trimmed text; an empty field is left unchanged, and
		// one character becomes an empty string.
		String firstNumber = et.getText().toString().trim();
		if (!TextUtils.isEmpty(firstNumber)) {
			if (firstNumber.length() == 1) {
				et.setText("");
			} else if (firstNumber.length() > 1) {
				// Example: "1381" becomes "138".
				String secondNumber = firstNumber.substring(0,
						firstNumber.length() - 1);
				if (secondNumber.length() != 0) {
					et.setText(secondNumber);
					// TODO:需要解决去掉数字后焦点问题,光标问题
				}
			}
		}
	}

	@Override
	public boolean getActivityRunnable() {
		// Reports whether this screen is still alive through the request interface; the unused
		// request callbacks below stay empty because the login uses its own callback object.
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
	public void onRequestFailed(String wrong) {
	}

	/**
	 * 按钮点击方法
	 * 
	 * @param type
	 */
	private void clickBtn(int type) {
		// Types 1 to 3 open the register, password-reset and WeChat screens; type 4 runs the login
		// directly.
		Intent intent = new Intent();
		switch (type) {
		// 注册
		case 1:
			intent.setClass(context, NewRegisterActivity.class);
			startActivity(intent);
			break;
		// 忘记密码
		case 2:
			intent.setClass(context, NewForgetActivity.class);
			startActivity(intent);
			break;
		// 微信登录
		case 3:
			intent.setClass(context, NewChatLoginActivity.class);
			// The extra "type" set to "1" marks the WeChat screen as opened for login.
			intent.putExtra("type", "1");// 1登录
			startActivity(intent);
			break;
		case 4:
			clickBtnSure();
			break;
		}
	}

	// 账号密码登录
	private void clickBtnSure() {
		// 请求参数：电话号码，密码
		final String account = etPhoneNumber.getText().toString().trim();
		// Both values are checked locally first, so an invalid number or a password that is not 6
		// characters shows a toast and sends no request.
		final String password = etPassword.getText().toString().trim();
		PrintUtils.i("this is phone number==>" + account);
		if (!Utils.checkNumber(context, account)) {
			Utils.toastCenter(context, "手机号输入有误,请重新输入");
		} else if (!(password.length() == 6)) {
			Utils.toastCenter(context, "密码输入有误,请重新输入");
		} else {
			// 开始请求网络地址
			GSRequestTool.startRequest(NewLoginActivity.this,
					new GSRequestInterface() {
						@Override
						public String onRequestStart() {
							// Builds the login URL from the phone number and password as query
							// parameters.
							Map<String, String> map = new HashMap<String, String>();
							map.put("phonenumber", account);
							map.put("password", password);
							return NetWorkUrlTool.initUrl(context,
									"v110/account/login?", map);
						}

						@Override
						public void onRequestFinish(Object obj) {
							// Only a JSON object counts as success; any other result is ignored.
							if (obj instanceof JSONObject) {
								String userId, userGold, type;
								try {
									// All three fields are read before anything is stored, so a
									// missing or non-integer key throws JSONException and leaves
									// preferences and session unchanged.
									userId = String
											.valueOf(((JSONObject) obj)
													.getInt("user_id"));
									userGold = String.valueOf(((JSONObject) obj)
											.getInt("gold"));
									type = String.valueOf(((JSONObject) obj)
											.getInt("type"));
									// Saves the account and password and marks the login type as
									// account so later code can find how the user signed in.
									GSPreferenceTool.putString(context,
											"account", account);
									GSPreferenceTool.putString(context,
											"password",
											password);
									IxnonexAccount ixnonexAccount = new IxnonexAccount(
											userId, userGold, account, type);
									GSPreferenceTool.putString(context,
											"accounttype", "account");
									// 记录号码和登录方式
									IxnoNexCommon.getInstance().setmPhoneNum(
											account);
									IxnoNexCommon.getInstance().setAccountType(
											"account");
									// Passes the new account to IxnoNexCommon as logged in, then
									// closes this screen by class name.
									IxnoNexCommon
											.getInstance()
											.youleLoginSuccess(ixnonexAccount, "0");
									// 关闭界面
									IxnoNexCommon.getInstance().deleteActivity(
											NewLoginActivity.class.getName());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onRequestFailed(String wrong) {

							String error = "";
							// Each of the first three failures schedules a new request one second
							// later and picks an error tag; for example the first failure uses
							// "login1" and raises retryCount to 1, so the fourth consecutive
							// failure takes the final branch.
							if (retryCount < 3)  {
								handler.sendEmptyMessageDelayed(1000, 1000);
								if (retryCount == 0) {
									error = "login1";
								} else if (retryCount == 1) {
									error = "login2";
								} else {
									error = "login3";
								}
								retryCount++;
							} else {
								// 失败后直接回调初始化
								// 回调初始化失败
								if(IxnoNexCommon.getInstance().getSession().equals("")){
									Utils.toastCenter(context,"SDK初始化存在问题尝试重新登录");
								}else{
									Utils.toastCenter(context, wrong);
								}
								// Two known failure messages move focus to the field at fault and
								// mark it with the wrong icon; clearing the password icon keeps
								// the blame on the number.
								if (wrong.equals("手机号未注册,请先注册")) {
									etPhoneNumber.requestFocus();
									ivPhoneCheck
											.setBackgroundResource(R.drawable.icon_wrong_nsdk);
									ivPasswordCheck
											.setBackgroundResource(0);
								} else if (wrong.equals("密码错误")) {
									etPassword.requestFocus();
									ivPasswordCheck
											.setBackgroundResource(R.drawable.icon_wrong_nsdk);
								}
								btnSure.setAlpha(0.3f);
								// Reports the failure to IxnoNexCommon and resets the counter so
								// the next press starts a new round of retries.
								IxnoNexCommon.getInstance().onInitFailed();
								retryCount = 0;
							}
							// Every failure sends the chosen tag to the error tool, including the
							// final branch where no new tag is set.
							GSErrorTool.sendError(error, context);
						}

						@Override
						public boolean getActivityRunnable() {
							return mAlive;
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells IxnoNexCommon that the screen is closing, then marks it dead for request
		// callbacks.
		IxnoNexCommon.getInstance().onExitSdk();
		mAlive = false;
		// Removes any pending retry message so no login request starts after the screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

}
