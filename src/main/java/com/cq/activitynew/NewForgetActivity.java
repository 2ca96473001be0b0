/*
 * Runs a password-reset form for a TV remote: a phone number, a 4-digit code and a 6-digit
 * password are typed on on-screen 4x3 keypads, one layout per field. dispatchKeyEvent drives it on
 * key release: Enter on a focused field opens its keypad, arrow or U/D/L/R keys move a highlight
 * kept in row and col, and Enter presses the highlighted key, which edits the field through
 * addNumber or deleteNumber or closes the pad. The fields key, keyPadShowing, row, col and addOne
 * are shared by that handler, the text watchers and onBackPressed. A Handler runs the 60-second
 * send-code countdown and replays a failed reset request up to three times.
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
 * The activity implements GSRequestInterface itself only to report mAlive through
 * getActivityRunnable; its own request methods are empty, and the actual requests pass anonymous
 * implementations.
 */
@SuppressLint("NewApi")
public class NewForgetActivity extends Activity implements GSRequestInterface{

	private EditText etPhoneNumber;
	private EditText etMessage;
	private EditText etPassword;
	private ImageView ivMessageImage,ivPasswordImage,ivPhoneImage;
	private ImageView ivMessageCheck,ivPasswordCheck,ivPhoneCheck;
	private ImageView view1,view2,view3;
	private Button btnSure,btnMessage;
	/**
	 * Keypad layouts for the phone, code and password fields; showKeyPad makes visible the one
	 * that matches key.
	 */
	private LinearLayout accountKey,messageKey,passwordKey;
	/**
	 * Scratch reference for the keypad button just looked up; each helper reassigns it before
	 * using it.
	 */
	private Button btn;
	/**
	 * Highlighted keypad cell, with row in 0-3 and col in 0-2: rows 0-2 hold the digits 1-9, and
	 * row 3 holds delete (col 0), zero (col 1) and confirm (col 2).
	 */
	private int row = 0,col = 0;
	private int key = 0; 		// 0代表账号,1代表验证码,2代表密码
	/**
	 * True while a keypad is open; while it is set, Enter presses keypad keys and other keys move
	 * the highlight instead of playing the move sound.
	 */
	private boolean keyPadShowing = false;
	private Context context;
	/**
	 * Seconds left in the send-code countdown; 60 means no countdown is running, which is how the
	 * close paths decide whether the send-code button may take focus.
	 */
	private int second = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_new);
				
		context = this;
		// Set before any request can start, because request callbacks check getActivityRunnable,
		// which returns this flag.
		mAlive = true;
		// Recorded so dispatchKeyEvent can drop the first key event that arrives within 500 ms of
		// creation.
		startTime = System.currentTimeMillis();
		Utils.initSound(context);
		// Registered so the success path can later remove this screen by class name with
		// deleteActivity.
		IxnoNexCommon.getInstance().addActivity(NewForgetActivity.this);
		initView();
		getFocus();
	}


	/**
	 * 初始化页面控件
	 */
	private void initView(){
		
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
		// The confirm button starts outside the focus order; the text watchers and the keypad
		// close paths make it focusable only once all three fields are complete.
		btnSure.setFocusable(false);
		
	}


	/**
	 * 设置输入框和按钮的焦点及文本监听
	 */
	private void getFocus(){
		
		// Focused gives blue text, hint, icon and underline. Unfocused gives the done look only
		// for an 11-character number that Utils.checkNumber accepts, and the gray idle look
		// otherwise.
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {		// 当view获得或失去焦点时改变
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Utils.hide(NewForgetActivity.this); //隐藏系统虚拟键盘
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);
				}else if(etPhoneNumber.getText().toString().trim().length() == 11 
						&& Utils.checkNumber(context, etPhoneNumber.getText().toString().trim())){
					etPhoneNumber.setTextColor(Color.parseColor("#000000"));
					ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_3);
					view1.setBackgroundResource(R.drawable.line3_nsdk);
				}else{
					etPhoneNumber.setTextColor(Color.parseColor("#919191"));
					etPhoneNumber.setHintTextColor(Color.parseColor("#919191"));
					ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_1);
					view1.setBackgroundResource(R.drawable.line1_nsdk);
				}
			}
		});
		
		etPhoneNumber.addTextChangedListener(new TextWatcher() {				// 当edittext文本改变时调用
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field leaves the check icon unchanged.
				if(s.length() != 0){
					boolean result = Utils.checkNumber(context, s.toString());
					if(result)
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					// The wrong icon waits for 11 characters, so a partial number is not marked
					// wrong while it is still being typed.
					if(s.length() == 11 && !result)						// 当输入的电话长度为11并且是false时显示
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					// Enabling focus here also needs the other two fields complete; while a pad is
					// open the button stays out of focus until the pad closes.
					if(result && !keyPadShowing &&  			// 如果电话号码有效,当前没有键盘,密码输入6位，验证码输入4位
							etPassword.getText().toString().trim().length() ==  6
							&& etMessage.getText().toString().trim().length() == 4)
						btnSure.setFocusable(true);
					// When the 11th digit lands while the pad is open, the highlight jumps from
					// its current cell to confirm at (3,2), so one more Enter closes the pad. This
					// happens even when the number fails checkNumber.
					if(s.length() == 11 && keyPadShowing){				// 当存在键盘时做出相应措施
						setKeyBack(row, col);
						row = 3;
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});
		
		// Uses the same three looks as the phone field, with a 4-character code as the only test
		// for the done look.
		etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Utils.hide(NewForgetActivity.this); // 隐藏系统虚拟键盘
					etMessage.setTextColor(Color.parseColor("#15BFE9"));
					etMessage.setHintTextColor(Color.parseColor("#15BFE9"));
					ivMessageImage.setBackgroundResource(R.drawable.icon_message_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
				}else if(etMessage.getText().toString().trim().length() == 4){
					etMessage.setTextColor(Color.parseColor("#000000"));
					ivMessageImage.setBackgroundResource(R.drawable.icon_message_3_nsdk);
					view2.setBackgroundResource(R.drawable.line3_nsdk);
				}else{
					etMessage.setTextColor(Color.parseColor("#919191"));
					etMessage.setHintTextColor(Color.parseColor("#919191"));
					ivMessageImage.setBackgroundResource(R.drawable.icon_message_1_nsdk);
					view2.setBackgroundResource(R.drawable.line1_nsdk);
				}
			}
		});
		
		etMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				// Mirrors the phone watcher with a 4-character target; this watcher never sets a
				// wrong icon, which is left to the keypad close paths.
				if(s.length() != 0){
					if(s.length() == 4)
						ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					if(s.length() == 4 && Utils.checkNumber(context,etPhoneNumber.getText().toString().trim()) && !keyPadShowing 
							&& etPassword.getText().toString().trim().length() ==  6)
						btnSure.setFocusable(true);
					if(s.length() == 4 && keyPadShowing){
						setKeyBack(row, col);
						row = 3;		// 跳到键盘上的确定键
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});
		
		// Uses the same three looks, keyed to a 6-character password.
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){ // 等于true时该edittext获得焦点
					Utils.hide(NewForgetActivity.this);
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view3.setBackgroundResource(R.drawable.line2_nsdk);
				}else if(etPassword.getText().toString().trim().length() ==  6){
					etPassword.setTextColor(Color.parseColor("#000000"));
					ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_3_nsdk);
					view3.setBackgroundResource(R.drawable.line3_nsdk);
				}else{
					etPassword.setTextColor(Color.parseColor("#919191"));
					etPassword.setHintTextColor(Color.parseColor("#919191"));
					ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_1_nsdk);
					view3.setBackgroundResource(R.drawable.line1_nsdk);
				}
			}
		});
		
		etPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.length() != 0){
					// Follows the same pattern with a 6-character target; reaching it with the pad
					// open moves the highlight to confirm.
					if(s.length() == 6)
						ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					if(s.length() == 6 && Utils.checkNumber(context, etPhoneNumber
							.getText().toString().trim()) && !keyPadShowing && etMessage.getText().toString().trim().length() == 4)
						btnSure.setFocusable(true);
					if(s.length() == 6 && keyPadShowing){
						setKeyBack(row, col);
						row = 3;
						col = 2;
						setSureTurnColor(row, col);
					}
				}
			}
		});
	
		// The send-code button has only two looks: lit when focused, gray otherwise.
		btnMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					btnMessage.setBackgroundResource(R.drawable.bg_option_2);
					btnMessage.setTextColor(Color.parseColor("#f0f0f0"));
				}else{
					btnMessage.setBackgroundResource(R.drawable.bg_option_gray);
					btnMessage.setTextColor(Color.parseColor("#919191"));
				}
			}
		});
		
		btnSure.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					btnSure.setBackgroundResource(R.drawable.bg_button_2);
					btnSure.setAlpha(1.0f);
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				}else{
					// On losing focus the button is dimmed to 0.3 alpha in both cases; only the
					// background shows whether the form is complete.
					if(Utils.checkNumber(context,etPhoneNumber.getText().toString().trim()) && !keyPadShowing 
						&& etPassword.getText().toString().trim().length() ==  6 && etMessage.getText().toString().trim().length() == 4){
						btnSure.setBackgroundResource(R.drawable.bg_button_2);
						btnSure.setAlpha(0.3f);
					}else{
						btnSure.setBackgroundResource(R.drawable.bg_button_1);
						btnSure.setAlpha(0.3f);
					}
						
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				}
			}

		});
	}
	
	
	/**
	 * 输入完后恢复之前按钮的状态
	 * @param row
	 * @param col
	 */
	private void setKeyBack(int row, int col){
		
		// Button ids follow btn_number_<row><col>, plus the suffix 1 on the code pad or 2 on the
		// password pad; for example, row 3, col 2 on the password pad is btn_number_322.
		String name = "";
		if(key == 0)
			name = "btn_number_"+row+col;
		else if(key == 1)
			name = "btn_number_" +row+col+"1";
		else if(key == 2)
			name = "btn_number_" +row+col+"2";

		btn = (Button) findViewById(getIdFromR(name));
		// Delete and confirm keep a gray background when not highlighted; every other key becomes
		// transparent.
		if(row == 3 && col == 0)
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		else if(row == 3 && col == 2)
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		else
			btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setTextColor(Color.parseColor("#000000"));  //指定一个颜色
	}
	
	
		
	/**
	 *  将键盘上指定位置的按键设为高亮状态
	 */
	private void setSureTurnColor(int row, int col){

		String name = "";
		if(key == 0)
			name = "btn_number_"+row+col;
		else if(key == 1)
			name = "btn_number_" +row+col+"1";
		else if(key == 2)
			name = "btn_number_" +row+col+"2";
			
		btn = (Button) findViewById(getIdFromR(name));

		// Highlight colours are red for delete at (3,0), green for confirm at (3,2) and the
		// standard key background for all other keys.
		if(row == 3 && col == 0)
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		else if(row == 3 && col == 2)
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		else
			btn.setBackgroundResource(R.drawable.key_number_bg);
	
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}

	
	/**
	 *  根据字符串获得id
	 */
	private int getIdFromR(String strId){
		
		// Resources.getIdentifier finds the id by name at run time and returns 0 when this package
		// has no id of that name.
		return getResources().getIdentifier(strId, "id", context.getPackageName());
	}
	

	/**
	 * 设置键盘上焦点的移动
	 */
	private void setBteFoucsed(int keyCode) {
		
		// Un-highlights the current cell, moves row or col by one step, clamps it to the 4x3 grid,
		// then highlights the new cell. For example, from (3,2) a right or down press leaves the
		// highlight at (3,2).
		String name = "";
		if(key == 0)
			name = "btn_number_"+row+col;
		else if(key == 1)
			name = "btn_number_" +row+col+"1";
		else if(key == 2)
			name = "btn_number_" +row+col+"2";
		
		btn = (Button) findViewById(getIdFromR(name));
		PrintUtils.i("按键码keyCode ==>" + keyCode +" 键盘坐标before ==>" + row + " 和 " + col);
		// The old cell gets an opaque light background here, unlike the transparent one that
		// setKeyBack uses.
		if (row == 3 && col == 0)
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		else if(row == 3 && col == 2)
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		else 
			btn.setBackgroundColor(Color.parseColor("#f0f0f0"));
		
		btn.setTextColor(Color.parseColor("#000000"));
		
		// Key codes other than the four directions leave row and col unchanged, so the same cell
		// is simply redrawn as highlighted.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_U:				//  U键
			row--;
			if(row < 0)
				row = 0;
			break;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_D:				//  D键
			row++;
			if(row > 3)
				row = 3;
			break;
		
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_L:				//  L键
			col--;
			if(col < 0)
				col = 0;
			break;
			
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_R:				//  R键
			col++;
			if(col > 2)
				col = 2;
			break;
			
		default:
			break;
		}

		// The name must be rebuilt because row and col may have changed above.
		if(key == 0)
			name = "btn_number_"+row+col;
		else if(key == 1)
			name = "btn_number_" +row+col+"1";
		else if(key == 2)
			name = "btn_number_" +row+col+"2";
		btn = (Button) findViewById(getIdFromR(name));
		PrintUtils.i("button的资源ID==>"+getIdFromR(name));
		btn.setFocusable(true);
		
		if (row == 3 && col == 0) 
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		else if(row == 3 && col == 2)
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		else 
			btn.setBackgroundResource(R.drawable.key_number_bg);
		
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// For the dropped event this stays false and super is not called, so no view receives it.
		boolean handled = false;
		keyTime = System.currentTimeMillis();
		// Only one event is dropped: startTime is cleared here, so later events always take the
		// else branch, even inside the 500 ms window.
		if (keyTime - startTime < 500 && startTime != 0) {
			PrintUtils.i("确认按钮的时间差" + (keyTime - startTime));
			startTime = 0;
		} else {	
			// All keypad logic runs on key release; key presses still reach super below, so
			// ordinary focus movement between views happens on ACTION_DOWN.
			if(event.getAction() == KeyEvent.ACTION_UP ){
				switch (event.getKeyCode()) {		// 按下哪个键
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:

					// The open branches are tried only while no pad is open. Each records in key
					// which field is being edited and takes every field and button out of the
					// focus order while its pad is showing.
					if(!keyPadShowing && etPhoneNumber.hasFocus()){
						keyPadShowing = true;
						key = 0;
						etPhoneNumber.setFocusable(false);
						etMessage.setFocusable(false);
						etPassword.setFocusable(false);
						btnMessage.setFocusable(false);
						btnSure.setFocusable(false);

						etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9")); 
						etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
						ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_2);
						view1.setBackgroundResource(R.drawable.line2_nsdk);
						
						
						String word = etPhoneNumber.getText().toString().trim();
						if(word.length() != 0)
							etPhoneNumber.setSelection(word.length());	//获得焦点光标显示在最后 
						
						showKeyPad();
						// A field that is already full opens with the highlight on delete (3,0).
						// setKeyBack(0,0) first clears the highlight that setButton left at the
						// origin when a pad last closed.
						if(word.length() == 11){
							row = 3;
							col = 0;
							setKeyBack(0, 0);
							setSureTurnColor(row, col);
						}
					}else if(!keyPadShowing && etMessage.hasFocus()){
						keyPadShowing = true;
						key = 1;
						etPhoneNumber.setFocusable(false);
						etMessage.setFocusable(false);
						etPassword.setFocusable(false);
						btnMessage.setFocusable(false);
						btnSure.setFocusable(false);
						etMessage.setHintTextColor(Color.parseColor("#15BFE9")); 
						etMessage.setTextColor(Color.parseColor("#15BFE9"));
						ivMessageImage.setBackgroundResource(R.drawable.icon_message_2_nsdk);
						view2.setBackgroundResource(R.drawable.line2_nsdk);
						
						String word = etMessage.getText().toString().trim();
						if(word.length() != 0)
							etMessage.setSelection(word.length());
						showKeyPad();
						
						if(word.length() == 4){
							row = 3;
							col = 0;
							setKeyBack(0, 0);
							setSureTurnColor(row, col);
						}
		
					}else if(!keyPadShowing && etPassword.hasFocus()){
						keyPadShowing = true;
						key = 2;
						etPhoneNumber.setFocusable(false);
						etMessage.setFocusable(false);
						etPassword.setFocusable(false);
						btnMessage.setFocusable(false);
						btnSure.setFocusable(false);

						etPassword.setHintTextColor(Color.parseColor("#15BFE9")); 
						etPassword.setTextColor(Color.parseColor("#15BFE9"));
						ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
						view3.setBackgroundResource(R.drawable.line2_nsdk);

						String word = etPassword.getText().toString().trim();
						if(word.length() != 0)
							etPassword.setSelection(word.length());	
						showKeyPad();
						
						if(word.length() == 6){
							row = 3;      
							col = 0;
							setKeyBack(0, 0);
							setSureTurnColor(row, col);
						}

					}
					// This check runs independently of the branches above: Enter on the send-code
					// or confirm button acts as a click.
					if (btnMessage.hasFocus())
						clickBtn(1);
					else if (btnSure.hasFocus())
						clickBtn(2);
					break;
				default:
					// With a pad open, any key other than Enter moves the highlight; otherwise
					// only the move sound plays and the framework moves focus.
					if(keyPadShowing)
						setBteFoucsed(event.getKeyCode());
					else
						Utils.playMusic(context, "move");
				break;
				}
				
				// Runs on the same release as the open branch above, so the Enter that opened a
				// pad is also seen here. addOne is then 1, which addNumber and the delete branch
				// use to ignore that press.
				if(keyPadShowing && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)){
					addOne ++;

					// Rows 0-2 map to the digit row*3+col+1, so (1,2) gives 6; row 3, col 1 gives
					// 0.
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
					} else if (row == 3) {
						// Delete is skipped when addOne is 1, which covers the Enter that opened a
						// full field's pad with the highlight already on delete.
						if(col == 0 && addOne != 1){
							if(key == 0)
								deleteNumber(etPhoneNumber);
							else if(key == 1)
								deleteNumber(etMessage);
							else if(key == 2)
								deleteNumber(etPassword);
							
							Utils.playMusic(context, "delete");
						}else if(col == 1){
							addNumber("0");
							Utils.playMusic(context, "sure");
						}else if(col == 2){
							// Confirm closes the pad: it hides the layout, restores the field's
							// position, resets the highlight, restores focusability and then
							// validates the fields.
							keyPadShowing = false;
							
							if(key == 0){
								accountKey.setVisibility(View.GONE);
								Utils.setLocation(etPhoneNumber);
							}else if(key == 1){
								messageKey.setVisibility(View.GONE);
								Utils.setLocation(etMessage);
								etMessage.setFocusableInTouchMode(true);
							}else if(key == 2){
								passwordKey.setVisibility(View.GONE);
								Utils.setLocation(etPassword);
								etPassword.setFocusableInTouchMode(true);
							}
							Utils.playMusic(context, "sure");
							PrintUtils.i("初始化前按钮==>" + row +" == " +  col);
							setKeyBack(row, col);
							// Resets row and col to (0,0) and lights that key on the closing pad.
							setButton(key,0, 0);
							PrintUtils.i("初始化后按钮==>" + row +" == " +  col);
							addOne = 0;
							
							etPhoneNumber.setFocusable(true);
							etMessage.setFocusable(true);
							etPassword.setFocusable(true);
							btnSure.setFocusable(false);
							
							// The send-code button rejoins the focus order only when no countdown
							// is running.
							if(second != 60)
								btnMessage.setFocusable(false);
							else 
								btnMessage.setFocusable(true);
							
							Utils.hide(NewForgetActivity.this);
							
							String account = etPhoneNumber.getText().toString().trim();
							String password = etPassword.getText().toString().trim();
							String message = etMessage.getText().toString().trim();
							
							boolean result = Utils.checkNumber(context, account);
							// One else-if chain keyed by the field that was being edited. A valid
							// number moves focus to send-code, and a complete code moves focus to
							// the password field. An invalid or short entry gets the wrong icon.
							if(!result && key == 0)
								ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
							else if(result && key == 0){
								ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
								btnMessage.requestFocus();
							}else if(password.length() == 6 && key == 2)
								ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
							else if(password.length() <  6 && key == 2)
								ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
							else if(message.length() == 4 && key == 1){
								ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
								etPassword.requestFocus();
							}else if(message.length() <  4 && key == 1)
								ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);

							// When all three fields are complete, focus goes to the confirm
							// button, overriding any focus move made above.
							if(Utils.checkNumber(context, account) && password.length() == 6 
								&& message.length() == 4){
								btnSure.setFocusable(true);
								btnSure.requestFocus();
							}
						}
					}
				}
				PrintUtils.i("按键==> "+event.getKeyCode() + "账号还是密码==> "+key +"keyPadShowing==>"+ keyPadShowing);	
			}
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	

	
	@Override
	public void onBackPressed() {
		// Hides whichever pad is visible, checking the phone, code and password pads in that
		// order.
		if(accountKey.getVisibility() == View.VISIBLE){
			accountKey.setVisibility(View.GONE);
			Utils.setLocation(etPhoneNumber);
		}else if(messageKey.getVisibility() == View.VISIBLE){
			messageKey.setVisibility(View.GONE);
			etMessage.setFocusableInTouchMode(true);
			Utils.setLocation(etMessage);
		}else if(passwordKey.getVisibility() == View.VISIBLE){
			passwordKey.setVisibility(View.GONE);
			etPassword.setFocusableInTouchMode(true);
			Utils.setLocation(etPassword);
		}
		
		// Closing with Back repeats the confirm-key close steps, including validation and focus
		// moves; Back with no pad open leaves the screen.
		if(keyPadShowing){								// 从打开键盘到关键盘
			
			keyPadShowing = false;
			
			setKeyBack(row, col);
			setButton(key,0, 0);
			addOne = 0;
			
			etPhoneNumber.setFocusable(true);		// 当返回键点击时设置为true
			etMessage.setFocusable(true);
			etPassword.setFocusable(true);
			
			if(second != 60)
				btnMessage.setFocusable(false);
			else 
				btnMessage.setFocusable(true);
			
			Utils.hide(NewForgetActivity.this);
			String account = etPhoneNumber.getText().toString().trim();
			String message = etMessage.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			
			boolean result = Utils.checkNumber(context, account);
			if(!result && key == 0)
				ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			else if(result && key == 0){
				ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
				btnMessage.requestFocus();
			}else if(password.length() == 6 && key == 2)
				ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
			else if(password.length() <  6 && key == 2)
				ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			else if(message.length() == 4 && key == 1){
				ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
				etPassword.requestFocus();
			}else if(message.length() <  4 && key == 1)
				ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);

			if(Utils.checkNumber(context, account) && password.length() == 6 
					&& message.length() == 4){
				btnSure.setFocusable(true);
				btnSure.requestFocus();
			}
		}else{
		finish();
		}
	}
	
	
	/**
	 * Moves the highlight to (row,col) on the pad chosen by type by writing this.row and this.col,
	 * then lights that key; the id > 0 test skips names that getIdentifier could not resolve.
	 */
	private void setButton(int type, int row, int col){						// 将键盘焦点重置到指定位置

		String name = "";
		this.row = row;
		this.col = col;
		if(type == 0)
			name = "btn_number_"+this.row+this.col;
		else if(type == 1)
			name = "btn_number_" +this.row+this.col+"1";
		else if(type == 2)
			name = "btn_number_" +this.row+this.col+"2";
		
		int id = getIdFromR(name);
		
		if(id > 0){
			btn = (Button) findViewById(id);
			btn.setFocusable(true);
			btn.setBackgroundResource(R.drawable.key_number_bg);
			btn.setTextColor(Color.parseColor("#f0f0f0"));
		}
	}
	
	/**
	 * Shows only the layout for the current key; the other layouts keep their visibility.
	 */
	private void showKeyPad() {
		if (key == 0) {
			accountKey.setVisibility(View.VISIBLE);
		} else if (key == 1) {
			messageKey.setVisibility(View.VISIBLE);
		} else if (key == 2) {
			passwordKey.setVisibility(View.VISIBLE);
		}
	}
	
	private void clickBtn(int type) {
		
		switch (type) {
		case 1:
			// The countdown starts only for a number that passes checkNumber. Focus moves to the
			// code field, the button leaves the focus order and shows 60 seconds, message 100 is
			// posted to tick once a second, and then the code request is sent.
			if(Utils.checkNumber(context, etPhoneNumber.getText().toString().trim())){
				etMessage.requestFocus();
	
				btnMessage.setFocusable(false);
				btnMessage.setBackgroundResource(R.drawable.bg_option_gray);
				btnMessage.setTextColor(Color.parseColor("#919191"));
				btnMessage.setText(second + "秒");
				handler.sendEmptyMessageDelayed(100, 1000);
				
				getCode();
			}else{
				Utils.toastCenter(context, "手机号输入有误,请重新输入");
			}
			break;
		case 2:
			clickBtnSure();
			break;
		default:
			break;
		}
	}
	
	private void addNumber(String number) {
		// An addOne of 1 marks the Enter that opened the pad, and that press adds nothing.
		if(addOne != 1){
			if (key == 0) {
				String firstNumber = etPhoneNumber.getText().toString().trim();
				// Length caps of 11, 4 and 6 turn extra presses into no-ops; the text watchers see
				// each accepted digit through setText.
				if (firstNumber.length() < 11) {	
					etPhoneNumber.setText(firstNumber+number);
				}
			}else if (key == 1) {
				String firstNumber = etMessage.getText().toString().trim();
				if (firstNumber.length() < 4) {	
					etMessage.setText(firstNumber+number);
				}
			}else if (key == 2) {
				String firstNumber = etPassword.getText().toString().trim();
				if (firstNumber.length() < 6) {	
					etPassword.setText(firstNumber+number);
				}
			}
		}
		
	}

	private void deleteNumber(EditText et) {
		String firstNumber = et.getText().toString().trim();
		// Removes the last character of the trimmed text; an empty field is left alone.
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
	
	private void getCode() {
		// The URL is built from the untrimmed phone text; the callbacks run only while
		// getActivityRunnable reports the activity alive.
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", etPhoneNumber.getText().toString());
				return NetWorkUrlTool.initUrl(context,
						"account/sendSetPasswordCode?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				// Only a Boolean false result is reported to the user; any other result is
				// ignored.
				if (obj instanceof Boolean) {
					if (!(Boolean) obj)
						Utils.toastCenter(context, "获取验证码失败,请检查手机号是否有误");
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				Utils.toastCenter(context, msg);
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	/**
	 * Counts Enter presses since a pad opened; the close paths reset it to 0.
	 */
	private int addOne = 0;
	/**
	 * Number of failed reset attempts so far; it goes back to 0 when the request is given up.
	 */
	private int retryCount = 0;
	private void clickBtnSure() {
		final String account = etPhoneNumber.getText().toString().trim();
		final String message = etMessage.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		
		PrintUtils.i("this is phone number==>" + account);
		PrintUtils.i("this is code length==>" + message.length());
		PrintUtils.i("this is password length==>" + password.length());
		
		// Validation runs in the order phone, code, password, and only the first failure is shown.
		if(!Utils.checkNumber(context, account)){
			Utils.toastCenter(context, "手机号输入有误,请重新输入");
		}else if(message.length() != 4){
			Utils.toastCenter(context, "验证码输入有误,请重新输入");
		}else if(password.length() != 6){
			Utils.toastCenter(context, "密码输入有误,请重新输入");
		}else{		
			GSRequestTool.startRequest(NewForgetActivity.this, new GSRequestInterface() {
				@Override
				public boolean getActivityRunnable() {
					return mAlive;
				}
				
				@Override
				public String onRequestStart() {
					Map<String, String> map = new HashMap<>();
					map.put("phonenumber", account);
					map.put("password", password);
					map.put("code", message);
					return NetWorkUrlTool.initUrl(context, "account/setPassword?", map);
				}
				
				@Override
				public void onRequestFinish(Object obj) {
					try {
						// The response must be a JSON object with integer user_id, gold and type;
						// a missing key raises JSONException, and nothing after it runs.
						String userId = String.valueOf(((JSONObject)obj).getInt("user_id"));
						String userGold = String.valueOf(((JSONObject)obj).getInt("gold"));
						String type = String.valueOf(((JSONObject)obj).getInt("type"));
						// The account and password are stored in preferences, and the login is
						// reported with type 0, before both the login screen and this screen are
						// removed.
						GSPreferenceTool.putString(context,"account", account);
						GSPreferenceTool.putString(context,"password",password);
						IxnonexAccount youAcc = new IxnonexAccount(userId, userGold, account, type);
						GSPreferenceTool.putString(context,"accounttype","account");
						IxnoNexCommon.getInstance().setmPhoneNum(account);
						IxnoNexCommon.getInstance().setAccountType("account");
						IxnoNexCommon.getInstance().youleLoginSuccess(youAcc, "0");
						
						IxnoNexCommon.getInstance().deleteActivity(NewLoginActivity.class.getName());
						IxnoNexCommon.getInstance().deleteActivity(NewForgetActivity.class.getName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFailed(String msg) {
					String error = "";
					// Retries replay clickBtnSure through message 1000 after one second. Trace:
					// failures with retryCount 0, 1 and 2 are tagged forget1, forget2 and forget3;
					// the fourth failure, with retryCount 3, takes the else branch, so at most
					// four attempts are made.
					if(retryCount < 3){
						handler.sendEmptyMessageDelayed(1000, 1000);
						if(retryCount == 0){
							error = "forget1";
						}else if(retryCount == 1){
							error = "forget2";
						}else{
							error = "forget3";
						}
						retryCount ++;
					}else{
						// An empty session shows a fixed message in place of the server's message.
						if(IxnoNexCommon.getInstance().getSession().equals(""))
							Utils.toastCenter(context, "SDK初始化存在问题尝试重新登录");
						else
							Utils.toastCenter(context, msg);
						
						// Known server messages move focus to the field they concern and mark it
						// wrong.
						if(msg.equals("手机号码未注册,请先注册")){
							etPhoneNumber.requestFocus();
							ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
							ivPasswordCheck.setBackgroundResource(0);
						}else if(msg.equals("校验码不正确或已过期")){
							etMessage.requestFocus();
							ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
						}else if(msg.equals("重设密码失败")){
							etPassword.requestFocus();
							ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
						}
						IxnoNexCommon.getInstance().onInitFailed();
						retryCount = 0;
					}
					// Runs on every failure; the give-up branch assigns no tag.
					GSErrorTool.sendError(error, context);
				}
			});
		}
	}
	
	/**
	 * Created along with the activity, so it runs on the main looper. Message 100 drives the
	 * countdown and message 1000 re-submits the reset.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 100:
				second--;
				// Ticks while more than one second remains. Trace: 60 is shown at the click, then
				// 59 down to 2; the tick that reaches 1 restores the label and focusability and
				// sets second back to 60.
				if(second > 1){
					btnMessage.setText(second + " 秒");
					handler.sendEmptyMessageDelayed(100, 1000);
				}else{
					btnMessage.setText("获取验证码");
					btnMessage.setFocusable(true);
					handler.removeCallbacksAndMessages(this);
					second = 60;
				}
				break;
			case 1000:  // 确认
				clickBtnSure();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IxnoNexCommon.getInstance().onExitSdk();
		// Cleared so pending request callbacks see the activity as gone; removing all messages
		// keeps any countdown tick or retry from firing after destroy.
		mAlive = false;
		handler.removeCallbacksAndMessages(null);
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

	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}

	/**
	 * Read by every getActivityRunnable in this class; true from onCreate until onDestroy.
	 */
	private boolean mAlive;
	/**
	 * Creation time used by dispatchKeyEvent; set to 0 once the first early event has been
	 * dropped.
	 */
	private long startTime;
	/**
	 * Time of the latest key event, compared against startTime.
	 */
	private long keyTime;
}
