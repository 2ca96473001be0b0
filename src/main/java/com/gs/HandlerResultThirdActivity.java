/*
 * Screen shown after a third-party payment. It reads the order number from its intent and hands it
 * to RequestResultTool. On success it closes itself and tells IxnoNexCommon the payment finished;
 * on failure, or with no order number, it just closes. mIsAlive tells the result callback whether
 * the screen can still take results.
 */
package com.gs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.cq.cqlib.R;
import com.cq.utils.PrintUtils;
import com.ixnonex.tvpay.IxnoNexCommon;

public class HandlerResultThirdActivity extends GSActivity {

	/**
	 * True from onCreate until the screen is destroyed or dismissed with the center or enter key.
	 */
	private boolean mIsAlive = false;
	private Button btnSure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_pay_result);
		mIsAlive = true;
		btnSure = (Button) findViewById(R.id.btn_sure);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("order_no")) {
			String order_no = bundle.getString("order_no");
			RequestResultTool.handleResult(order_no,
					new RequestResultInterface() {

				@Override
				public void onResult() {
					PrintUtils.i("支付成功==> onResult");
					
					HandlerResultThirdActivity.this.finish();
					
					
					IxnoNexCommon.getInstance().finishPay();
				}

				@Override
				public void onFailed() {
					HandlerResultThirdActivity.this.finish();
				}

				@Override
				public boolean getActivityRunnable() {
					return mIsAlive;
				}
			}, this, 0);

		} else {
			Toast.makeText(this, "读取订单号错误，请稍后重新查询", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of center or enter closes the screen, and the event still passes to
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				finish();
				mIsAlive = false;
				break;

			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsAlive = false;
	}

}
