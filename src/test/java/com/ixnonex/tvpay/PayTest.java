package com.ixnonex.tvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cq.cqpay.MoreNewSelectGatewayActivity;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Lua's Pay for a product the balance covers takes it from the gold; no session, no login.
 */
public class PayTest extends GameTest {

	/**
	 * Pay reaches Lua's balance path only after the account is logged in, so each step waits for
	 * the last before the next Pay.
	 */
	@Test
	public void goldPaysWhileItCoversThePriceThenTheGatewayOpens() {
		String uid = logIn("13700000001", 40);
		AppActivity.Pay("vip30", 0);
		// Of 40 gold, the 30 that vip30 costs leaves 10; the SDK's own balance must agree with the
		// server's.
		waitFor(() -> IxnoNexCommon.getInstance().getAccountBalance() == 10);
		assertEquals(10, server.gold(uid));
		// A payment from gold starts no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The server is shared by all tests, so only requests from here on belong to the second
		// Pay.
		int from = server.requests().size();
		AppActivity.Pay("vip30", 0); // 30 above the 10 left: an order, paid elsewhere
		opened(MoreNewSelectGatewayActivity.class);
		assertEquals("pay/ixnonex/createOrder", server.requests().get(from));
		assertEquals(10, server.gold(uid));
	}

	@Test
	public void withoutSessionPayInitsAgainAndWithoutLoginItOnlyToasts() {
		// A refused init leaves the SDK with no session.
		server.refuse("application/init", "服务器维护中");
		try {
			AppActivity.InitSdk("1008", "safa");
			heard("OnLoginFailedCallBack(");
		} finally {
			// Later tests share the server and must be able to init again.
			server.allow("application/init");
		}
		AppActivity.Pay("card3", 0);
		idle();
		assertEquals("SDK初始化异常尝试重新初始化", ShadowToast.getTextOfLatestToast());
		heard("onSDKInitSuccess(");
		waitFor(() -> "支付前请先登陆".equals(ShadowToast.getTextOfLatestToast()));

		// Clears the toast so the next assertion sees only this Pay's toast.
		ShadowToast.reset();
		int from = server.requests().size();
		AppActivity.Pay("gold10", 1);
		idle();
		assertEquals("支付前请先登陆", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(server.requests().subList(from, server.requests().size()).stream().noneMatch(path -> path.startsWith("pay/")));
	}
}
