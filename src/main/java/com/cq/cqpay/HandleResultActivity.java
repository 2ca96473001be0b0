/*
 * Shows the payment result screen, with a card-specific hint when the intent's "type" extra is
 * "card", and publishes the live instance in a static field until destroyed.
 */
package com.cq.cqpay;

import android.os.Bundle;
import android.widget.TextView;

public class HandleResultActivity extends GSYJActivity {
	public static HandleResultActivity statActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpay_result);
		String type = this.getIntent().getStringExtra("type");
		TextView changeText = (TextView) findViewById(R.id.change_content);

		// The launching intent must carry a "type" extra; a missing one would throw here.
		if (type.equals("card")) {
			changeText.setText("若长时间未返回到账信息,请核实卡密等信息重新提交,或关闭页面返回游戏查看。");
		}

		statActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the field never outlives this activity.
		statActivity = null;
	}
}
