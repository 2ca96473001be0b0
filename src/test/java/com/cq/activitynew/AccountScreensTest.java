package com.cq.activitynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.cqacountsystem.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens as a person uses them with the remote: a Lua call opens the screen, the D-pad and OK
 * pick digits on the screen's keypad, the server stand-in answers, Lua hears the result.
 */
public class AccountScreensTest extends GameTest {
	private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, UP = KeyEvent.KEYCODE_DPAD_UP,
			DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;

	@Test
	public void loginScreenLogsInAndTheNextInitLogsInAgain() {
		server.addAccount("13800000001", "246810", 300);
		initSdk();
		AppActivity.AccountLogin();
		NewLoginActivity login = opened(NewLoginActivity.class);
		type(login, "13800000001");
		type(login, "246810");
		remote(login, OK);
		// The phone number is the fourth field. The same shape must come back after the next init.
		assertTrue(heard("OnLoginCallBack(").matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|13800000001\\|1\\|0\\)"));
		// Cleared first, so the match below can only come from the automatic login on re-init.
		ShadowLog.clear();
		initSdk();
		assertTrue(heard("OnLoginCallBack(").matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|13800000001\\|1\\|0\\)"));
	}

	@Test
	public void wrongPasswordIsMarkedOnTheField() {
		server.addAccount("13800000002", "246810", 0);
		initSdk();
		AppActivity.AccountLogin();
		NewLoginActivity login = opened(NewLoginActivity.class);
		type(login, "13800000002");
		type(login, "135790");
		remote(login, OK);
		// Waits for the refusal, so the toast and field state are read after the answer.
		heard("OnLoginFailedCallBack(");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		ImageView check = login.findViewById(R.id.iv_password_check);
		assertEquals(R.drawable.icon_wrong_nsdk, shadowOf(check.getBackground()).getCreatedFromResId());
		assertTrue(login.findViewById(R.id.et_password_number).hasFocus());
		// A refused login must never be followed by a success callback.
		assertFalse(lua().toString().contains("OnLoginCallBack("));
	}

	@Test
	public void registerWithTheSmsCode() {
		initSdk();
		AppActivity.AccountLogin();
		// From the screen's first focus, two downs then OK open the register screen.
		remote(opened(NewLoginActivity.class), DOWN, DOWN, OK);
		NewRegisterActivity register = opened(NewRegisterActivity.class);
		sendCodeAndType(register, "13800000003", "112233");
		assertTrue(heard("OnLoginCallBack(").matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|13800000003\\|1\\|0\\)"));
	}

	@Test
	public void newPasswordWithTheSmsCode() {
		server.addAccount("13800000004", "111111", 0);
		initSdk();
		AppActivity.ChangePassword();
		sendCodeAndType(opened(NewForgetActivity.class), "13800000004", "654321");
		assertTrue(heard("OnLoginCallBack(").matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|13800000004\\|1\\|0\\)"));
	}

	@Test
	public void guestBindsAPhone() {
		initSdk();
		AppActivity.GuestLogin();
		// Keeps the digits before the first "|". For example, "OnLoginCallBack(57|1.0|…)" gives
		// "57".
		String guest = heard("OnLoginCallBack(").replaceAll("\\D*(\\d+)\\|.*", "$1");
		AppActivity.BindAccount();
		sendCodeAndType(opened(NewBindActivity.class), "13800000005", "778899");
		heard("OnBindSuccessCallBack(");
		// The bound account keeps the guest's id and now carries the phone number.
		heard("OnLoginCallBack(" + guest + "|1.0|1008|13800000005|1|0)");
	}

	@Test
	public void okOnAFullPhoneFieldOpensItsKeypadAndKeepsTheDigits() {
		initSdk();
		AppActivity.AccountLogin();
		NewLoginActivity login = opened(NewLoginActivity.class);
		type(login, "13800000008");
		// UP then OK lands on the phone field again and reopens its keypad. Reopening must not
		// clear the 11 digits.
		remote(login, UP, OK);
		assertEquals("13800000008", ((EditText) login.findViewById(R.id.et_phone_number)).getText().toString());
	}

	@Test
	public void okOnAFullPhoneFieldToBindOpensItsKeypadAndKeepsTheDigits() {
		initSdk();
		AppActivity.GuestLogin();
		heard("OnLoginCallBack(");
		AppActivity.BindAccount();
		NewBindActivity bind = opened(NewBindActivity.class);
		type(bind, "13800000009");
		remote(bind, UP, OK);
		assertEquals("13800000009", ((EditText) bind.findViewById(R.id.et_phone_number)).getText().toString());
	}

	@Test
	public void weChatLoginByQrCodeThenWxNameAndTheNextInitLogsInAgain() {
		initSdk();
		AppActivity.AccountLogin();
		// Three downs from the first focus reach the WeChat entry.
		remote(opened(NewLoginActivity.class), DOWN, DOWN, DOWN, OK);
		scanQr(opened(NewChatLoginActivity.class), "wx-union-6", "微信玩家");
		String call = heard("OnLoginCallBack(");
		assertTrue(call, call.matches("OnLoginCallBack\\(\\d+\\|1\\.0\\|1008\\|微信登录\\|2\\|1\\)"));
		AppActivity.WxName();
		heard("OnWxNameCallBack(微信玩家)");
		ShadowLog.clear();
		initSdk();
		// The automatic login on re-init repeats the scan's callback except for the last field,
		// which is 0 instead of 1.
		assertEquals(call.replace("|1)", "|0)"), heard("OnLoginCallBack("));
	}

	@Test
	public void guestBindsWeChat() {
		initSdk();
		AppActivity.GuestLogin();
		String guest = heard("OnLoginCallBack(").replaceAll("\\D*(\\d+)\\|.*", "$1");
		AppActivity.BindWeChat("1");
		scanQr(opened(NewChatLoginActivity.class), "wx-union-7", "绑定玩家");
		heard("OnBindSuccessCallBack(");
		heard("OnLoginCallBack(" + guest + "|1.0|1008|微信登录|2|1)");
	}

	/** Waits for the QR image, then the person scans it with WeChat. */
	private void scanQr(NewChatLoginActivity chat, String unionid, String name) {
		ImageView qr = chat.findViewById(R.id.iv_qr);
		// Scan only once the image is shown, so lastTicket is the one this screen asked for.
		waitFor(() -> qr.getDrawable() != null);
		server.scan(server.lastTicket(), unionid, name);
	}

	/** Phone, OK on 获取验证码, the code the SMS brought, a new password, OK on 确定. */
	private void sendCodeAndType(Activity screen, String phone, String password) {
		type(screen, phone);
		remote(screen, OK);
		// smsCode stays null until the send reaches the server. Typing earlier would fail on a
		// null string.
		waitFor(() -> server.smsCode(phone) != null);
		type(screen, server.smsCode(phone));
		type(screen, password);
		remote(screen, OK);
	}

	/** OK on the focused field opens its keypad; each digit is reached with the D-pad, then OK; a full field moves to 确定. */
	private void type(Activity screen, String digits) {
		remote(screen, OK);
		// row and col carry over between digits, so each move is relative to the key pressed last.
		// The first OK opens the keypad on 1.
		int row = 0, col = 0;
		for (char c : digits.toCharArray()) {
			// Digits 1–9 sit at row (d-1)/3, column (d-1)%3, and 0 at row 3, column 1. For
			// example, 8 is row 2, column 1.
			int d = c - '0', r = d == 0 ? 3 : (d - 1) / 3, k = d == 0 ? 1 : (d - 1) % 3;
			for (; row < r; row++) remote(screen, DOWN);
			for (; row > r; row--) remote(screen, UP);
			for (; col < k; col++) remote(screen, RIGHT);
			for (; col > k; col--) remote(screen, LEFT);
			remote(screen, OK);
		}
		// Relies on a full field having moved focus to 确定, so this OK confirms instead of typing
		// the last digit again.
		remote(screen, OK);
	}
}
