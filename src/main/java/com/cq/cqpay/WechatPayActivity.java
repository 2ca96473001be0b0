/*
 * Shows a WeChat payment QR code and waits for the payment result. onInit reads the price from the
 * IxnoNexCommon singleton and displays it. It then asks the backend for a WeChat order, sending
 * the product name, extra params, the game order number and the app version name. On a SUCCESS
 * reply, code_url is drawn as a 210x210 black-and-white QR bitmap, the spinner is hidden, and
 * out_trade_no goes to RequestResultTool, which calls back onResult or onFailed; both finish the
 * activity. mRequestThreadEnable is what both getActivityRunnable methods return, and onStop and
 * onDestroy clear it.
 */
package com.cq.cqpay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.Wechat.WechatHelper;
import com.cq.utils.NetWorkUrlTool;
import com.cq.utils.PrintUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.gs.RequestResultTool;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayActivity extends GSYJActivity implements RequestResultInterface{
	public static final String KEY_PORODUCT_ID = "IXNONEX_PORODUCT_ID";//商品ID
	private static final String TAG = "WechatPayActivity";

	/**
	 * Size in pixels of both the QR matrix and the bitmap built from it, so each matrix cell
	 * becomes exactly one pixel.
	 */
	private static final int QR_WIDTH = 210;
	private static final int QR_HEIGHT = 210;
	private ProgressBar mPbBar;
	private Constants.ProductItem mProduct;
	
	/**
	 * Returned by getActivityRunnable to the request and result tools; set true in onCreate and
	 * false in onStop and onDestroy.
	 */
	private boolean mRequestThreadEnable;
	/**
	 * Set true in onCreate and false in onStop and onBackPressed.
	 */
	protected boolean mAlive;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_new_last_pay);
		mRequestThreadEnable = true;
		mAlive = true;
	}

	/**
	 * 初始化
	 */
	@Override
	public void onInit() {
		super.onInit();
		int price = IxnoNexCommon.getInstance().getPrice();

		getIntent();
		// Looks up the product entry whose price matches the SDK price.
		mProduct = WechatHelper.getProductItem(price);

		TextView text_price = (TextView)findViewById(R.id.wechat_price_new_last);
		// Concatenating with an empty string turns the int price into text, e.g. 6 becomes "6".
		text_price.setText(price+"");
		
		//菊花控件
		mPbBar = (ProgressBar) findViewById(R.id.wechat_pb);
		
		//1.请求后台取得订单号
		requestOrderQR();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so callbacks that poll getActivityRunnable see that this screen is gone.
		mRequestThreadEnable = false;
		IxnoNexCommon.getInstance().onExitSdk();
	}

	/**
	 * Returns null if the package lookup throws; the stack trace is printed and nothing else is
	 * done.
	 */
	private PackageInfo getPackageInfo(WechatPayActivity wechatPayActivity) {
		PackageInfo pi = null;
		
		try {
			PackageManager pm = wechatPayActivity.getPackageManager();
			pi = pm.getPackageInfo(wechatPayActivity.getPackageName(),PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			// if name not found
			e.printStackTrace();
		}
		return pi;
	}
	
	/**
	 * 请求后台取得订单号
	 */
	public void requestOrderQR() {
		
		// Captured as final so the anonymous request callback can use it when it builds the URL.
		final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
		final Activity activity = this;
		GSRequestTool.startRequest(new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				// NetWorkUrlTool.initUrl appends these four values as query parameters to the
				// "pay/WeixinQRCode/request?" path.
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", IxnoNexCommon.getInstance().getProductName());
				map.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
				map.put("out_order_no", morder_server);
				map.put("version", getPackageInfo(WechatPayActivity.this).versionName);
				PrintUtils.i("获取内容==>"+IxnoNexCommon.getInstance().getUserId()+"--"+IxnoNexCommon.getInstance().getAccountType());
				return NetWorkUrlTool.initUrl(activity, "pay/WeixinQRCode/request?",map);
			}

			@Override
			public void onRequestFinish(Object object) {
				// result_code decides the outcome: "SUCCESS" shows the QR and starts result
				// polling, "FALSE" shows an order-failed toast, and any other value does nothing.
				// A missing key also shows the toast.
				JSONObject jsonObject = (JSONObject) object;
				try {
					String result_code = jsonObject.getString("result_code");
					if (result_code.equals("SUCCESS")) {
						String code_url = jsonObject.getString("code_url");
						String wechat_no = jsonObject.getString("out_trade_no");
						try {
							Bitmap myBitmap =  generateQR(code_url);
							mPbBar.setVisibility(View.INVISIBLE);
							ImageView wechat_code = (ImageView)findViewById(R.id.wechat_code_new_last);
							wechat_code.setImageBitmap(myBitmap);
							
							
							//开始请求
							RequestResultTool.handleResult(wechat_no,WechatPayActivity.this, WechatPayActivity.this, 0);
						} catch (WriterException e) {
							// If encoding fails, the spinner stays visible and result handling is
							// never started.
							e.printStackTrace();
						}
					}else if (result_code.equals("FALSE")) {
						Toast.makeText(activity, "创建订单失败!", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "创建订单失败!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailed(String error) {
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				return mRequestThreadEnable;
			}
		});
	}
	
	/**
	 * 生成二维码
	 * @param content
	 * @return
	 * @throws WriterException
	 */
	protected Bitmap generateQR(String content) throws WriterException {
		QRCodeWriter writer = new QRCodeWriter();
		writer.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// The UTF-8 hint makes any non-ASCII text in content encode in that charset.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 生成二维矩阵,编码时指定大小
		BitMatrix matrix = new QRCodeWriter().encode(content,
				BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
		int width = QR_WIDTH;
		int height = QR_HEIGHT;
		// 二维矩阵转化为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		// Fills the pixels row by row, with index y*width+x; e.g. x=5, y=2 gives 2*210+5=425. Set
		// cells become opaque black and unset cells opaque white.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}else {
				pixels[y * width + x] = 0xffffffff;	
				}

			}
		}
		// ARGB_8888 matches the 0xAARRGGBB ints written into the pixel array.
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		// 通过像素数组生成bitmap
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onResult() {
		// Called back once the payment result is handled; leaving the screen ends the flow.
		finish();
	}

	@Override
	public boolean getActivityRunnable() {
		return mRequestThreadEnable;
	}

	@Override
	public void onFailed() {
		finish();
	}

	@Override
	protected void onStop() {
		// Leaving the screen finishes it and clears both flags, so the wait for the payment result
		// does not continue in the background.
		finish();
			mAlive = false;
			mRequestThreadEnable = false;
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The superclass call already ends the activity; mAlive is cleared afterwards.
		super.onBackPressed();
		finish();
		mAlive = false;
	}
}
