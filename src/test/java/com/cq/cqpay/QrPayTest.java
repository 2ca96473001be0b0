package com.cq.cqpay;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;

/**
 * A gold product through the gateway to the WeChat or Alipay QR code; Lua hears of it once the order is paid.
 */
public class QrPayTest extends GameTest {

	@Test
	public void wechatQrCarriesTheServersCodeUrlAndLuaHearsOnceItIsPaid() throws Exception {
		WechatPayActivity wechat = choose(WechatPayActivity.class, KEYCODE_DPAD_CENTER);
		String order = server.lastOrder();
		Bitmap qr = ((BitmapDrawable) ((ImageView) wechat.findViewById(R.id.wechat_code_new_last)).getDrawable()).getBitmap();
		// Decodes the rendered QR from its pixels, checking what a phone camera would read.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("weixin://wxpay/bizpayurl?pr=" + order, text);
		paidThenHeard(wechat, order);
	}

	@Test
	public void alipayShowsTheServersQrPageAndLuaHearsOnceItIsPaid() throws Exception {
		AlipayActivity alipay = choose(AlipayActivity.class, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		String order = server.lastOrder();
		String url = shadowOf((WebView) alipay.findViewById(R.id.alipay_code_new_last)).getLastLoadedUrl();
		// startsWith leaves room for anything the screen appends after the order number.
		assertTrue(url, url.startsWith(server.url() + "page/alipay/" + order));
		try (InputStream page = new URL(url).openStream()) {
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			// Fetched over HTTP from the server, the page must reference this order's QR image and
			// the product.
			assertTrue(html, html.contains("qr/" + order + ".png") && html.contains("10金宝 ¥10"));
		}
		paidThenHeard(alipay, order);
	}

	/**
	 * Lua's Pay for a gold product, the gateway's keys, the chosen screen once it polls its order. The gateway hands
	 * the first key within 800 ms of its start to the system: that is the first key's down (press sends a down, then
	 * an up), and the gateway acts on ups only, so the keys act the same however long the gateway took to open.
	 */
	private <T extends Activity> T choose(Class<T> screen, int... keys) {
		logIn("13700000002", 0);
		AppActivity.Pay("gold10", 1);
		press(opened(MoreNewSelectGatewayActivity.class), keys);
		T chosen = opened(screen);
		// Earlier requests are skipped, so only polls made after the chosen screen opened count.
		checks = server.requests().size();
		// Returns only after the screen has polled its order at least once.
		waitFor(() -> checks(1));
		return chosen;
	}

	/**
	 * Request count when the chosen screen opened.
	 */
	private int checks;

	/** At least n order/check requests since the chosen screen opened. */
	private boolean checks(int n) {
		return server.requests().stream().skip(checks).filter("order/check"::equals).count() >= n;
	}

	private void paidThenHeard(Activity screen, String order) {
		// Several unpaid polls must pass with no pay callback before the order is marked paid.
		waitFor(() -> checks(3));
		assertTrue(lua().stream().noneMatch(call -> call.startsWith("OnPayCallBack(")));
		server.markPaid(order);
		heard("OnPayCallBack(");
		// The screen closes itself once Lua has been told.
		assertTrue(screen.isFinishing());
	}
}
