/*
 * Shows the user's saved debit and credit cards for quick payment and lets them pay with one, bind
 * a new card or unbind a saved one. refresh() reads the card fields through GSPreferenceTool,
 * where the default string "信息错误" stands for "no card saved", and sets mDespoitCradFlag and
 * mCreditCardFlag to 1 (none) or 2 (saved). The focus and unfocus handlers use those flags to pick
 * which image to draw. onButtonClick dispatches on the view tag: it either starts a pay request
 * built from the stored fields, opens a card-entry screen, or overwrites a card's fields with the
 * sentinel and redraws. A pay response with an order id leads either to a waiting screen or to an
 * SMS verification screen, and that screen's YZMOK result closes this activity.
 */
package com.cq.cqpay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.gs.GSPreferenceTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.lorlano.ImgTool;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a RequestResultInterface: onResult closes the screen, onFailed does nothing, and
 * getActivityRunnable reports whether callbacks may still run.
 */
public class YeePayChooseCardActivity extends GSYJActivity implements RequestResultInterface{
	/**
	 * Cleared in onDestroy. It is read by getActivityRunnable and by the credit-card request
	 * callback, so they know whether the screen is gone.
	 */
	private boolean mAlive = true;
	private LinearLayout mCreditCardLayout;	/*存放选中快捷支付的信用卡的layout*/
	private LinearLayout mDespoitCardLayout;/*存放选中快捷支付的储蓄卡的layout*/
	
	private static final String TAG = "YeePayChooseCardActivity";
	/**
	 * 0 until the first refresh, 1 when no card of this kind is stored, 2 when one is. At 0, the
	 * focus handlers draw no card image.
	 */
	private int mCreditCardFlag = 0;
	private int mDespoitCradFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uepay_cardtype_choose);
	}

	@Override
	public void onInit() {
		super.onInit();
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, so cards bound or unbound on other screens show up correctly
		// when the user comes back here.
		refresh();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlive = false;
	}

	@Override
	public void onButtonClick(final View view) {
		super.onButtonClick(view);
		// Read once at click time and captured by the anonymous callbacks. onRequestStart then
		// sends this same value as out_order_no.
		final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
		// Tags as string values: "1" pays by debit card, "2" pays by credit card, "3" unbinds the
		// debit card, "4" unbinds the credit card.
		String tag = (String) view.getTag();
		if(tag.equals("1"))
		{
			// The sentinel default means no debit card is stored. Open the card-entry screen
			// instead and finish, so Back does not land on this list again.
			if(GSPreferenceTool.getString(this, "bankname_cxk", "信息错误").equals("信息错误"))
			{
				Intent intent = new Intent();
				intent.setClass(this, YeePayDespoitActivity.class);
				startActivity(intent);
				finish();
			}else
			{
				// GSRequestTool calls onRequestStart to get the URL, then delivers the parsed
				// response to onRequestFinish, or an error text to onRequestFailed.
				GSRequestTool.startRequest(this, new GSRequestInterface() {
					@Override
					public void onRequestFinish(Object object) {
						final JSONObject obj = (JSONObject) object;
						if(obj != null)
						{
							// error_code is checked before orderid. A response that has neither
							// key does nothing: no toast and no navigation.
							if(obj.has("error_code"))
							{
								try {
									Toast.makeText(YeePayChooseCardActivity.this, obj.getString("error_code"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else if(obj.has("orderid"))
							{
								try {
									final String yeepay_order_no = obj.getString("orderid");
									// A missing smsconfirm, or 0, goes straight to the waiting
									// screen. Any other value needs an SMS code: for example
									// {"orderid":"A1","smsconfirm":1} opens YZMActivity with the
									// stored phone and order "A1".
									if(!obj.has("smsconfirm")||obj.getInt("smsconfirm")==0)
									{
										showWaittingActivity(YeePayChooseCardActivity.this, "yeepay");
									
									}else
									{
										/*验证短信*/
										Intent intent = new Intent();
										intent.setClass(YeePayChooseCardActivity.this, YZMActivity.class);
										intent.putExtra("Phone", GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_cxk_phone_num", "信息错误"));
										intent.putExtra("Order", yeepay_order_no);
										// Request code 0. The outcome arrives in onActivityResult,
										// which only acts on YZMOK.
										startActivityForResult(intent, 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}
					}

					@Override
					public void onRequestFailed(String result) {
						Toast.makeText(YeePayChooseCardActivity.this, result, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean getActivityRunnable() {
						// This debit branch reports itself runnable unconditionally, unlike the
						// credit branch, which checks mAlive.
						return true;
					}

					@Override
					public String onRequestStart() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("product_id", IxnoNexCommon.getInstance().getProductName());
						params.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
						// Any key that was never saved falls back to the sentinel string, and that
						// string is put into the request unchanged.
						String id_num = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_cxk_id_num", "信息错误");
						String card_num = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_cxk_num", "信息错误");
						String user_name = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_cxk_user_name", "信息错误");
						String phoneNum = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_cxk_phone_num", "信息错误");
					
						params.put("cardno",card_num);
						params.put("phone", phoneNum);
						params.put("idcard",id_num);
						params.put("owner", user_name);
						params.put("out_order_no",morder_server);
						
						// initUrl receives the endpoint path and the parameter map and returns the
						// URL that the request uses.
						return NetWorkUrlTool.initUrl(YeePayChooseCardActivity.this, "pay/yeepay/debitPayRequest?", params);
					}
				});
			}
		
		}else if(tag.equals("2"))
		{
			// Same flow as the debit branch, but it checks the credit-card keys and opens the
			// credit-card entry screen.
			if(GSPreferenceTool.getString(this, "bankname_xyk", "信息错误").equals("信息错误"))
			{
				Intent intent = new Intent();
				intent.setClass(this, YeePayCreditActivity.class);
				startActivity(intent);
				finish();
			}else
			{
				GSRequestTool.startRequest(this, new GSRequestInterface() {
					@Override
					public void onRequestFinish(Object object) {
						final JSONObject obj = (JSONObject) object;
						if(obj != null)
						{
							if(obj.has("error_code"))
							{
								try {
									Toast.makeText(YeePayChooseCardActivity.this, obj.getString("error_code"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else if(obj.has("orderid"))
							{
								try {
									final String yeepay_order_no = obj.getString("orderid");
									if(!obj.has("smsconfirm")||obj.getInt("smsconfirm")==0)
									{
										showWaittingActivity(YeePayChooseCardActivity.this, "yeepay");
									}else
									{
										/*验证短信*/
										Intent intent = new Intent();
										intent.setClass(YeePayChooseCardActivity.this, YZMActivity.class);
										// The SMS screen gets the phone number stored with the
										// credit card, not the one stored with the debit card.
										intent.putExtra("Phone", GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_xyk_phone_num", "信息错误"));
										intent.putExtra("Order", yeepay_order_no);
										startActivityForResult(intent, 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}
					}

					@Override
					public void onRequestFailed(String result) {
						Toast.makeText(YeePayChooseCardActivity.this, result, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean getActivityRunnable() {
						// Stops the callbacks from running once onDestroy has cleared mAlive.
						return mAlive;
					}

					@Override
					public String onRequestStart() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
						params.put("product_id", IxnoNexCommon.getInstance().getProductName());
						// The credit request sends expiry (validthru) and cvv2 where the debit
						// request sends idcard and owner. Both send cardno, phone and
						// out_order_no.
						String deadline = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_xyk_dead_line", "信息错误");
						String cvv2 = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_xyk_cvv2_num", "信息错误");
						String phoneNum = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_xyk_phone_num", "信息错误");
						String card_num = GSPreferenceTool.getString(YeePayChooseCardActivity.this, "bankname_xyk_num", "信息错误");
						params.put("cardno",card_num);
						params.put("validthru", deadline);
						params.put("cvv2", cvv2);
						params.put("phone", phoneNum);
						params.put("out_order_no",morder_server);
						return NetWorkUrlTool.initUrl(YeePayChooseCardActivity.this, "pay/yeepay/creditPayRequest?", params);
					}
				});
			}
		
		}else if(tag.equals("3"))
		{
			// Unbinding writes the sentinel into every debit-card key rather than deleting them.
			// refresh() then treats the card as absent and sets the flag to 1.
			GSPreferenceTool.putString(this, "bankname_cxk", "信息错误");
			GSPreferenceTool.putString(this, "bankname_cxk_num", "信息错误");
			GSPreferenceTool.putString(this, "bankname_cxk_id_num", "信息错误");
			GSPreferenceTool.putString(this, "bankname_cxk_user_name", "信息错误");
			GSPreferenceTool.putString(this, "bankname_cxk_phone_num", "信息错误");
			refresh();
		}else if(tag.equals("4"))
		{
			GSPreferenceTool.putString(this, "bankname_xyk", "信息错误");
			GSPreferenceTool.putString(this, "bankname_xyk_num", "信息错误");
			GSPreferenceTool.putString(this, "bankname_xyk_dead_line", "信息错误");
			GSPreferenceTool.putString(this, "bankname_xyk_cvv2_num", "信息错误");
			GSPreferenceTool.putString(this, "bankname_xyk_phone_num", "信息错误");
			refresh();
		}
	}

	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
		// Focus highlights the card's container with card_choose_bg and redraws the card image at
		// scale 1.05f. The image is chosen by flag: the fast-pay image when a card is saved, the
		// choose image when none is.
		if(v.getTag().equals("1"))
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.despoit_card_ll);
			ImgTool.adaptLowAPI(layout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.card_choose_bg)));
			if(mDespoitCradFlag==2)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_despoitcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.depositcard_fastpay, 1.05f)));
			}
			if(mDespoitCradFlag==1)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_despoitcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.despoitcard_choose, 1.05f)));
			}
					
		}else if(v.getTag().equals("2"))
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.credit_card_ll);
			ImgTool.adaptLowAPI(layout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.card_choose_bg)));
			if(mCreditCardFlag==2)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_creditcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.credit_fastpay,1.05f)));
			}
			if(mCreditCardFlag==1)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_creditcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.creditcard_choose,1.05f)));
			}
			
		}
		
		// The unbind links ("3" and "4") turn red on focus. They can only take focus when refresh
		// made them focusable, which it does only when a card is stored.
		if(v.getTag().equals("3"))
		{
			if(v instanceof TextView)
			{
				TextView textView = (TextView) v;
				textView.setTextColor(Color.RED);
			}
		}
		
		if(v.getTag().equals("4"))
		{
			if(v instanceof TextView)
			{
				TextView textView = (TextView) v;
				textView.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);
		if(v.getTag().equals("1"))
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.despoit_card_ll);
			// Resource id 0 clears the focus background. The image is then redrawn without the
			// 1.05f scale.
			layout.setBackgroundResource(0);
			if(mDespoitCradFlag==2)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_despoitcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.depositcard_fastpay)));
			}
			if(mDespoitCradFlag==1)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_despoitcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.despoitcard_choose)));
			}	
			
		}else if(v.getTag().equals("2"))
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.credit_card_ll);
			layout.setBackgroundResource(0);
			if(mCreditCardFlag==2)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_creditcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.credit_fastpay)));
			}
			if(mCreditCardFlag==1)
			{
				LinearLayout imLayout = (LinearLayout) findViewById(R.id.yeepay_fast_creditcard);
				ImgTool.adaptLowAPI(imLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.creditcard_choose)));
			}
		}
		if(v.getTag().equals("3"))
		{
			if(v instanceof TextView)
			{
				TextView textView = (TextView) v;
				// The colour restored on unfocus follows the same rule as refresh(): gray when no
				// debit card is stored, black when one is.
				if(GSPreferenceTool.getString(this, "bankname_cxk", "信息错误").equals("信息错误"))
				{
					textView.setTextColor(Constants.GSGray);
				}else
				{
					textView.setTextColor(Color.BLACK);
				}
				
			}
		}
		
		if(v.getTag().equals("4"))
		{
			if(v instanceof TextView)
			{
				TextView textView = (TextView) v;
				if(GSPreferenceTool.getString(this, "bankname_xyk", "信息错误").equals("信息错误"))
				{
					textView.setTextColor(Constants.GSGray);
				}else
				{
					textView.setTextColor(Color.BLACK);
				}
			}
		}
	}
	
	/**
	 * Masks a card number for display. Every character before index length-4 becomes '*', the
	 * character at length-4 becomes two spaces, and the last three are kept. "6222001234" gives
	 * "******  234". A 4-character input gives two spaces plus its last 3 characters, and anything
	 * shorter is returned unmasked.
	 */
	private StringBuffer showFastPayMessage(String srcMessage)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<srcMessage.length();i++)
		{
			if(i<srcMessage.length()-4)
			{
				sb.append("*");
			}else if(i==srcMessage.length()-4)
			{
				sb.append("  ");
			}else
			{
				sb.append(srcMessage.charAt(i));
			}
		}
		return sb;
	}
	
	private void refresh()
	{
		TextView despoitcard_unwrap = (TextView) findViewById(R.id.despoitcard_unwrap);
		TextView creditcard_unwrap = (TextView) findViewById(R.id.creditcard_unwrap);
		
		// Paint.setFlags replaces all of the paint's flags, so the underline becomes the only flag
		// set on both unbind links.
		despoitcard_unwrap.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		creditcard_unwrap.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		LinearLayout cxkLayout = (LinearLayout) findViewById(R.id.yeepay_fast_despoitcard);
		LinearLayout xykLayout = (LinearLayout) findViewById(R.id.yeepay_fast_creditcard);
		
		String string_cxk = GSPreferenceTool.getString(this, "bankname_cxk", "信息错误");
		String string_cxk_num = GSPreferenceTool.getString(this, "bankname_cxk_num", "信息错误");
		String string_xyk = GSPreferenceTool.getString(this, "bankname_xyk", "信息错误");
		String string_xyk_num = GSPreferenceTool.getString(this, "bankname_xyk_num", "信息错误");
		
		TextView text_cxk_name = (TextView) findViewById(R.id.despoit_card_user_name);
		TextView text_cxk_num = (TextView) findViewById(R.id.despoit_card_user_num);
		TextView text_xyk_name = (TextView) findViewById(R.id.credit_card_user_name);
		TextView text_xyk_num = (TextView) findViewById(R.id.credit_card_user_num);
		
		// No debit card stored: flag 1, the unbind link is gray and cannot take focus, the choose
		// image is shown, and the name and number are hidden. INVISIBLE keeps their space in the
		// layout.
		if(string_cxk.equals("信息错误"))
		{
			mDespoitCradFlag = 1;
			despoitcard_unwrap.setTextColor(Constants.GSGray);
			despoitcard_unwrap.setFocusable(false);
			despoitcard_unwrap.setFocusableInTouchMode(false);
			ImgTool.adaptLowAPI(cxkLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.despoitcard_choose)));
			text_cxk_name.setVisibility(View.INVISIBLE);
			text_cxk_num.setVisibility(View.INVISIBLE);
		}else
		{
			// Debit card stored: flag 2, the unbind link is black and focusable, and the bank name
			// and masked number are shown over the fast-pay image.
			mDespoitCradFlag = 2;
			despoitcard_unwrap.setTextColor(Color.BLACK);
			despoitcard_unwrap.setFocusable(true);
			despoitcard_unwrap.setFocusableInTouchMode(true);
			text_cxk_name.setText(string_cxk);
			text_cxk_num.setText(showFastPayMessage(string_cxk_num));
			ImgTool.adaptLowAPI(cxkLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.depositcard_fastpay)));
			text_cxk_name.setVisibility(View.VISIBLE);
			text_cxk_num.setVisibility(View.VISIBLE);
		}
		// The credit card follows the same two cases as the debit card, using the xyk keys and
		// mCreditCardFlag.
		if(string_xyk.equals("信息错误"))
		{
			mCreditCardFlag = 1;
			creditcard_unwrap.setTextColor(Constants.GSGray);
			creditcard_unwrap.setFocusable(false);
			creditcard_unwrap.setFocusableInTouchMode(false);
			ImgTool.adaptLowAPI(xykLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.creditcard_choose)));
			text_xyk_name.setVisibility(View.INVISIBLE);
			text_xyk_num.setVisibility(View.INVISIBLE);
		}
		else
		{
			mCreditCardFlag = 2;
			creditcard_unwrap.setTextColor(Color.BLACK);
			creditcard_unwrap.setFocusable(true);
			creditcard_unwrap.setFocusableInTouchMode(true);
			text_xyk_name.setText(string_xyk);
			text_xyk_num.setText(showFastPayMessage(string_xyk_num));
			ImgTool.adaptLowAPI(xykLayout, new BitmapDrawable(getResources(), ImgTool.getBitmap(YeePayChooseCardActivity.this, R.drawable.credit_fastpay)));
			text_xyk_name.setVisibility(View.VISIBLE);
			text_xyk_num.setVisibility(View.VISIBLE);
		}
		
		// These fields are looked up again on every refresh and are not read anywhere else in this
		// class.
		mCreditCardLayout = (LinearLayout) findViewById(R.id.yeepay_fast_creditcard);
		mDespoitCardLayout = (LinearLayout) findViewById(R.id.despoit_card_ll);
	}
	
	@Override
	public void onResult() {
		// Called through RequestResultInterface. A result closes this screen.
		finish();
	}

	@Override
	public void onFailed() {}

	@Override
	public boolean getActivityRunnable() {
		// True only while this activity is alive and HandleResultActivity.statActivity is
		// non-null.
		return mAlive&&HandleResultActivity.statActivity!=null;
	}

	@Override
	public void onBackPressed() {
		// After the default Back handling, the gateway selection screen is opened again.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(this, MoreNewSelectGatewayActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the YZMOK result from the SMS screen closes this activity. Any other result leaves
		// the card list showing.
		if(resultCode==YZMActivity.YZMOK)
		{
			finish();
		}
	}
	
	

}
