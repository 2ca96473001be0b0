/*
 * Maps a price to a product item, gets an order number from PayManager, and requests a payment QR
 * link for that order. generateQR posts the fee in hundredths, the order id and the device IP to a
 * payment endpoint through Requester.post, then reads the JSON reply into a WechatResponse. An
 * empty reply or a JSON error gives null instead of a response. A separate XML pull parser fills
 * the same response fields from XML tags. generateQR needs an Order whose orderId is already set,
 * such as one from generateOrder.
 */
package com.cq.Wechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cq.utils.DeviceId;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.Constants.ProductItem;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WechatHelper {
	private final static String TAG = "WechatHelper";

	/**
	 * Holds the fields read from a payment reply; prepayId is filled only by the XML parser, never
	 * by generateQR.
	 */
	@SuppressLint("UseSparseArrays")
	public static class WechatResponse {
		/**
		 * 该订单生成的微信支付二维码链接
		 */
		public String codeUrl;
		/**
		 * 返回给微信支付的每单编号
		 */
		public String prepayId;
		public String retMsg;
		public String resultCode;
		public String tradeType;
	}

	/**
	 * Tag names matched by the XML parser; generateQR reads the same names from JSON as literals.
	 */
	final static String RETURN_MSG = "return_msg";
	final static String RESULT_CODE = "result_code";
	final static String TRADE_TYPE = "trade_type";
	final static String CODE_URL = "code_url";
	final static String PREPAY_ID = "prepay_id";

	/**
	 * Returns the product for an exact supported price (10, 30, 35, 50, 100, 500 or 1000) and null
	 * for any other value, so 20 gives null and callers must check.
	 */
	@SuppressLint("UseValueOf")
	public static ProductItem getProductItem(int price) {
		ProductItem productItem = null;
		switch (price) {
		case 10:
			productItem = ProductItem.PRODUCT_PRICE_10;
			break;
		case 30:
			productItem = ProductItem.PRODUCT_PRICE_30;
			break;
		case 35:
			productItem = ProductItem.PRODUCT_PRICE_35;
			break;
		case 50:
			productItem = ProductItem.PRODUCT_PRICE_50;
			break;
		case 100:
			productItem = ProductItem.PRODUCT_PRICE_100;
			break;
		case 500:
			productItem = ProductItem.PRODUCT_PRICE_500;
			break;
		case 1000:
			productItem = ProductItem.PRODUCT_PRICE_1000;
			break;
		default:
			break;
		}
		return productItem;
	}

	/**
	 * Walks the pull events once; the response is created at START_DOCUMENT so every tag handler
	 * has an object to write to. nextText consumes the element's text up to its end tag, so the
	 * following next() resumes after that element. Unlisted tags are skipped, and any exception is
	 * printed and turned into null.
	 */
	private static WechatResponse parseWechatResponse(String xmlString) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlString));

			WechatResponse item = null;

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					item = new WechatResponse();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xpp.getName();
					if (RETURN_MSG.equals(nodeName))
						item.retMsg = xpp.nextText();
					else if (RESULT_CODE.equals(nodeName))
						item.resultCode = xpp.nextText();
					else if (PREPAY_ID.equals(nodeName))
						item.prepayId = xpp.nextText();
					else if (CODE_URL.equals(nodeName))
						item.codeUrl = xpp.nextText();
					else if (TRADE_TYPE.equals(nodeName))
						item.tradeType = xpp.nextText();
					break;
				}
				eventType = xpp.next();
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 生成订单号，定单号可唯一定位本次交易
	 * <p>
	 * {@link Order}
	 * 
	 * @param aContext
	 * @param aItem
	 * @return
	 */
	public static Order generateOrder(Context aContext, ProductItem aItem) {
		// Order creation is left entirely to PayManager.
		return PayManager.generateOrder(aContext, aItem);
	}

	/**
	 * 下单，生成二维码链接
	 * <p>
	 * {@link WechatResponse}
	 * 
	 * @param aContext
	 * @param aItem
	 * @param aOrder
	 * @return
	 */
	public static WechatResponse generateQR(Context aContext, ProductItem aItem, Order aOrder) {
		HashMap<String, String> rParams = new HashMap<String, String>();
		// The BigDecimal price is scaled by 100 before sending, e.g. 35 becomes 3500; longValue
		// drops anything finer than a hundredth.
		rParams.put("total_fee", String.valueOf(aItem.price.multiply(new BigDecimal(100)).longValue()));

		if (Constants.DEBUG) {
			// In debug builds the same key is overwritten, so the fee sent is 1.
			rParams.put("total_fee", "1");
		}
		Log.d(TAG, "total_fee:" + 1);
		rParams.put("order_id", aOrder.orderId);
		Log.d(TAG, "order_id:" + aOrder.orderId);
		rParams.put("ip", DeviceId.getIP(aContext));
		Log.d(TAG, "ip:" + DeviceId.getIP(aContext));

		String rUrl = "https://pay.tvgame.example/static/new_sdk/Api_weixin.php";
		// Posts the three form fields; TextUtils.isEmpty treats both a null and an empty reply as
		// a failure.
		String result = Requester.post(rUrl, rParams);
		Log.d(TAG, result);
		if (TextUtils.isEmpty(result))
			return null;
		try {

			if (Constants.DEBUG) {
				Log.d("IXNONEX_SDK", "generateQR params | " + rParams);
				Log.d("IXNONEX_SDK", "generateQR result | " + result);
			}
			WechatResponse rQR = new WechatResponse();
			// getString throws JSONException when any of the four keys is missing, so a partial
			// reply yields null rather than a half-filled response.
			JSONObject jsonObject = new JSONObject(result);
			rQR.retMsg = jsonObject.getString("return_msg");
			rQR.resultCode = jsonObject.getString("result_code");
			rQR.codeUrl = jsonObject.getString("code_url");
			rQR.tradeType = jsonObject.getString("trade_type");
			return rQR;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
