package com.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cq.cqpay.MoreNewSelectGatewayActivity;
import com.ixnonex.tvpay.IxnoNexCommon;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;

/**
 * The result screen that GSThirdManager.getResult opens polls the order and closes once it is paid.
 */
public class ThirdResultTest extends GameTest {

	@Test
	public void resultScreenClosesAndReachesLuaWhenTheOrderIsPaid() {
		logIn("13700000003", 0);
		AppActivity.Pay("gold10", 1);
		opened(MoreNewSelectGatewayActivity.class);
		GSThirdManager third = IxnoNexCommon.getInstance().getThirdManager();
		// The gateway screen keeps the order that Pay just created.
		assertEquals(server.lastOrder(), third.getOrder());
		third.getResult(third.getOrder());
		// Counted from here, so only polls after getResult count.
		int from = server.requests().size();
		HandlerResultThirdActivity result = opened(HandlerResultThirdActivity.class);
		waitFor(() -> server.requests().stream().skip(from).filter("order/check"::equals).count() >= 2);
		// Two unpaid polls must leave the screen open and Lua silent.
		assertFalse(result.isFinishing());
		assertTrue(lua().stream().noneMatch(call -> call.startsWith("OnPayCallBack(")));
		server.markPaid(third.getOrder());
		heard("OnPayCallBack(");
		assertTrue(result.isFinishing());
	}
}
