/*
 * Shows two payment-channel buttons and, on a remote-style key press, opens either the Alipay or
 * the WeChat Pay screen and then closes itself. Focus listeners record which button is focused in
 * show (1 for Alipay, 2 for WeChat Pay) and swap each button's highlighted background.
 * dispatchKeyEvent moves focus on up and down keys and uses show to pick the target on center or
 * enter. The first key arriving within 800 ms of onCreate goes straight to the system and skips
 * that switch.
 */
package com.cq.cqpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cq.utils.PrintUtils;

//支付宝微信选择界面
public class MoreNewSelectGatewayActivity extends Activity {

	private Button btnAliPay;
	private Button btnWxPay;
	/**
	 * Picks the screen opened on center or enter: 1 opens AlipayActivity and 2 opens
	 * WechatPayActivity. It starts at 2, so an enter before any focus change goes to WeChat Pay.
	 */
	private int show=2;//初始默认的是微信支付界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectgateway_last);
		btnAliPay = (Button) findViewById(R.id.btn_ali_pay);
		btnWxPay = (Button) findViewById(R.id.btn_wx_pay);
		// Recorded so dispatchKeyEvent can recognise a key arriving soon after creation; it is
		// reset to 0 after that key, so the check fires at most once.
		startTime = System.currentTimeMillis();
		btnAliPay.setFocusable(true);
		btnWxPay.setFocusable(true);
		setFocusable();
	}
	
	
	//为按钮设置点击效果
	private void setClick() {
		// Each click opens the matching payment screen and finishes this one.
		btnAliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreNewSelectGatewayActivity.this,AlipayActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btnWxPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreNewSelectGatewayActivity.this,WechatPayActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	//为按钮设置焦点
	private void setFocusable(){
		btnAliPay.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					show=1;
					btnAliPay.setBackgroundResource(R.drawable.ali_pay_2);
				}else{
					btnAliPay.setBackgroundResource(R.drawable.ali_pay_1);
				}
			}
		});
		btnWxPay.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					show=2;
					btnWxPay.setBackgroundResource(R.drawable.wx_pay_2);
				}else{
					btnWxPay.setBackgroundResource(R.drawable.wx_pay_1);
				}
			}
		});
	}
	
	
	private long startTime;
	private long keyTime;


	//运行发现,所有的键盘响应都在这个方法中执行
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {

			keyTime = System.currentTimeMillis();
			//进入界面800毫秒内的第一个按键直接交给系统处理
			if(keyTime-startTime < 800 &&  startTime !=0){
				PrintUtils.i("点击确定按钮的时间差"+(keyTime-startTime));
				startTime =0;
				return super.dispatchKeyEvent(event);
			}
			
			// Acting only on ACTION_UP handles each press once. The event still goes to super
			// afterwards, so normal focus handling also runs.
			if (event.getAction() == KeyEvent.ACTION_UP) { // 松手

				switch (event.getKeyCode()) {
				// Up focuses WeChat Pay and down focuses Alipay. Backgrounds are set directly here
				// as well as through the focus listeners.
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_U:
					btnWxPay.requestFocus();
					btnWxPay.setBackgroundResource(R.drawable.wx_pay_2);
					btnAliPay.setBackgroundResource(R.drawable.ali_pay_1);
					break;
					
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_D:
					btnAliPay.requestFocus();
					btnAliPay.setBackgroundResource(R.drawable.ali_pay_2);
					btnWxPay. setBackgroundResource(R.drawable.wx_pay_1);
					break;

					
				// Center or enter opens the screen chosen by show and then finishes this activity
				// in both cases.
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if(show==2){//微信支付
						Intent intent=new Intent(MoreNewSelectGatewayActivity.this,WechatPayActivity.class);
						startActivity(intent);
					}else if(show==1){//支付宝支付
						Intent intent=new Intent(MoreNewSelectGatewayActivity.this,AlipayActivity.class);
						startActivity(intent);
					}
					finish();
					break;
									
										
				default:
					break;
				}
			}
			return super.dispatchKeyEvent(event);
		}
		
	
	
}
