package com.cq.cqpay;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlano.YYKeyboardTool;

import java.util.Objects;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The prepaid card, phone-bill, YeePay and Alipay web screens, each opened by its intent after Lua's
 * Pay has set the product and order, used with the remote and the screens' on-screen keypads.
 */
public class PayScreensTest extends GameTest {
	private static final String PHONE = "13912345678";

	@Test
	public void prepaidCardReachesTheWaitingScreenAndIsRefusedWithoutACardType() {
		CardPayMentNewActivity card = payScreen(CardPayMentNewActivity.class, "gold10");
		press(card, KEYCODE_DPAD_CENTER); // the first card type, focused as the screen opens
		type(card, "1234567890");
		// Key 12 passes to the next field and key 13 submits, as the waits after them show.
		key(card, 12);
		type(card, "654321");
		key(card, 13);
		HandleResultActivity waiting = opened(HandleResultActivity.class);
		assertTrue(text(waiting, R.id.change_content).startsWith("若长时间未返回到账信息"));

		// a 20 yuan product takes Unicom cards only; down from that type to the fields, no type chosen
		card = payScreen(CardPayMentNewActivity.class, "gold20");
		// Focus starts on the card type. DOWN reaches the fields without choosing one.
		remote(card, KEYCODE_DPAD_DOWN);
		type(card, "1234567890");
		key(card, 12);
		type(card, "654321");
		key(card, 13);
		assertEquals("请选择卡类", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneBillIsPaidWithTheSmsCode() {
		SMSPhonePayActivity sms = payScreen(SMSPhonePayActivity.class, "gold10");
		type(sms, PHONE);
		key(sms, 12);
		View code = sms.findViewById(R.id.sms_code_et);
		// Reading the server's code only after focus reaches the code field.
		waitFor(code::hasFocus);
		assertEquals(PHONE, text(sms, R.id.sms_phone_num));
		type(sms, server.smsCode(PHONE));
		key(sms, 13);
		opened(HandleResultActivity.class);
	}

	@Test
	public void yeePayCreditCardIsConfirmedBySmsThenSavedShownAgainAndUnbound() {
		// tvdpi gives a density other than 320 dpi, so the sizes below check that text follows the
		// screen width, not density.
		RuntimeEnvironment.setQualifiers("tvdpi");
		YeePayCreditActivity credit = payScreen(YeePayCreditActivity.class, "gold10");
		// Screen width over 1280, the factor text sizes scale by. On a 640-wide screen it is 0.5.
		float width = credit.getResources().getDisplayMetrics().widthPixels / 1280f;
		type(credit, "6225880123456783");
		key(credit, 12);
		TextView deadline = credit.findViewById(R.id.yeepay_credit_deadline_et);
		waitFor(deadline::hasFocus);
		assertEquals(36 * width, deadline.getTextSize(), 0.5f); // 18 sp at 320 dpi for each 1280 pixels of width
		assertEquals("招商银行信用卡", text(credit, R.id.yeepay_credit_bankname_tv));
		type(credit, "0926");
		key(credit, 12);
		type(credit, "123");
		key(credit, 12);
		type(credit, PHONE + "8"); // one digit more than the field holds
		key(credit, 13);
		YZMActivity yzm = opened(YZMActivity.class);
		// Only 11 digits are kept, so the extra 8 is gone. The middle four of 13912345678 are
		// masked.
		assertEquals("139****5678", text(yzm, R.id.yee_pay_sms_phone_num));
		// Counted now, so only a send made after this point satisfies the wait.
		int before = server.requests().size();
		key(yzm, 12); // a new code, asked for before any is typed
		waitFor(() -> server.requests().subList(before, server.requests().size()).contains("pay/SMSPay/sendValidateCode"));
		TextView countdown = yzm.findViewById(R.id.yeepay_sms_next_tv);
		waitFor(() -> countdown.getText().length() > 0);
		// Same width rule: 60 px for each 1280 px of width.
		assertEquals(60 * width, countdown.getTextSize(), 0.5f);
		type(yzm, server.smsCode(PHONE));
		key(yzm, 13);
		opened(HandleResultActivity.class);

		// the result the waiting screen stands for (nothing in the SDK polls for it on these screens)
		credit.onResult();
		assertTrue(credit.isFinishing());
		// Opened fresh, so it shows the card saved by the paid credit order.
		YeePayChooseCardActivity choose = open(YeePayChooseCardActivity.class);
		assertEquals("招商银行信用卡", text(choose, R.id.credit_card_user_name));
		// Only the last three digits, 783, survive the masking stars and spaces.
		assertTrue(text(choose, R.id.credit_card_user_num).matches("\\*+ +783"));
		remote(choose, KEYCODE_DPAD_DOWN); // from the debit card to the saved credit card
		press(choose, KEYCODE_DPAD_CENTER);
		yzm = opened(YZMActivity.class);
		assertEquals("139****5678", text(yzm, R.id.yee_pay_sms_phone_num));
		remote(choose, KEYCODE_DPAD_DOWN); // to its unbind
		press(choose, KEYCODE_DPAD_CENTER);
		// Unbinding hides the saved card and takes its unbind out of the focus order.
		assertEquals(View.INVISIBLE, choose.findViewById(R.id.credit_card_user_name).getVisibility());
		assertFalse(choose.findViewById(R.id.creditcard_unwrap).isFocusable());
	}

	@Test
	public void yeePayDebitCardTakesADigitTooManyInTheFullPhoneField() {
		YeePayDespoitActivity debit = payScreen(YeePayDespoitActivity.class, "gold10");
		type(debit, "6225880123456783");
		key(debit, 12);
		waitFor(debit.findViewById(R.id.yeepay_despoit_idcard_et)::hasFocus);
		type(debit, "110101199001011234");
		key(debit, 12);
		((TextView) debit.findViewById(R.id.yeepay_despoit_usename_et)).setText("张三"); // typed on the soft keyboard
		press(debit, KEYCODE_DPAD_DOWN); // from the name to the phone
		type(debit, PHONE + "8");
		key(debit, 13);
		assertEquals("139****5678", text(opened(YZMActivity.class), R.id.yee_pay_sms_phone_num));
	}

	@Test
	public void alipayWebPageShowsTheServersHtml() {
		AlipayWebViewActivity alipay = payScreen(AlipayWebViewActivity.class, "gold10");
		WebView web = alipay.findViewById(R.id.wb_ali);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("10金宝 ¥10") && html.contains("订单号 " + server.lastOrder()));
	}

	/** A guest buys the product through Lua's Pay, then the screen is opened by its intent. */
	private <T extends Activity> T payScreen(Class<T> screen, String product) {
		// Logs a guest in only once per test, since a test may open several pay screens.
		if (lua().stream().noneMatch(call -> call.startsWith("OnLoginCallBack("))) {
			initSdk();
			AppActivity.GuestLogin();
			heard("OnLoginCallBack(");
		}
		// The wait below needs a new order number, not merely any order.
		String before = server.lastOrder();
		try {
			Thread.sleep(1600); // Pay ignores a call within 1.5 s of the last one
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		AppActivity.Pay(product, 1);
		waitFor(() -> !Objects.equals(before, server.lastOrder()));
		// The screen is built straight from its intent, not reached through the gateway.
		return open(screen);
	}

	private <T extends Activity> T open(Class<T> screen) {
		// setup runs create through resume, so views and focus exist on return.
		return Robolectric.buildActivity(screen, new Intent(activity, screen)).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}


	/**
	 * Moves to a key of the on-screen keypad (numbered as YYKeyboardTool numbers them: 1 2 3 ⌫ / 4 5 6 0 / 7 8 9 12 /
	 * 13) and presses OK; rows are changed in the first column, whose keys are never disabled.
	 */
	private void key(Activity screen, int key) {
		// at is the keypad number of the focused key, read from its tag.
		int at = (Integer) YYKeyboardTool.getInstance().getNowView().getTag();
		// Number of the first key in key's row. For example, key 12 gives 9, 13 gives 13, and 7
		// (digit 6) gives 5.
		int rowStart = key - (key - 1) % 4;
		// Rows change only from the first column. Within the same row it just moves sideways.
		if ((at - 1) / 4 != (key - 1) / 4) {
			for (; (at - 1) % 4 > 0; at--) {
				press(screen, KEYCODE_DPAD_LEFT);
			}
			// One row up or down is ±4 in the numbering.
			for (; at != rowStart; at += at < rowStart ? 4 : -4) {
				press(screen, at < rowStart ? KEYCODE_DPAD_DOWN : KEYCODE_DPAD_UP);
			}
		}
		for (; at != key; at += at < key ? 1 : -1) {
			press(screen, at < key ? KEYCODE_DPAD_RIGHT : KEYCODE_DPAD_LEFT);
		}
		// Checks the walk landed on the intended key before pressing it.
		assertEquals(key, YYKeyboardTool.getInstance().getNowView().getTag());
		press(screen, KEYCODE_DPAD_CENTER);
	}

	/** Types digits on the keypad: 1 2 3 ⌫ / 4 5 6 0 / 7 8 9. */
	private void type(Activity screen, String digits) {
		for (char digit : digits.toCharArray()) {
			// Index in this string plus one is the key number. For example, '0' is 8 and '7' is 9,
			// and the _ fills the ⌫ slot, key 4.
			key(screen, "123_4560789".indexOf(digit) + 1);
		}
	}
}
