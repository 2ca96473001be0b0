/*
 * Single setup call for the game. It forwards its ids and activity to IxnoNexCommon, together with
 * a manager named "ixnonex" whose pay step opens the payment-method screen from the current
 * activity.
 */
package com.ixnonex.tvpay;

import android.app.Activity;
import android.content.Intent;

import com.cq.cqpay.MoreNewSelectGatewayActivity;
import com.gs.GSThirdManager;

/**
 * SDK 入口
 */
public class IxnoNex {

	public static void init(int gameId, String name, int debugVer, int channel, Activity activity) {
		IxnoNexCommon.getInstance().newInit(gameId, name, debugVer, channel, activity, new GSThirdManager() {

			@Override
			public String getName() {
				return "ixnonex";
			}

			/**
			 * 订单创建后打开支付方式选择界面
			 */
			@Override
			protected void pay() {
				Activity current = getCurActivity();
				current.startActivity(new Intent(current, MoreNewSelectGatewayActivity.class));
			}
		});
	}
}
