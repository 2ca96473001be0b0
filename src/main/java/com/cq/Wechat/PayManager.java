/*
 * Defines the base for a payment channel. Subclasses supply pay, the charge Activity and the
 * message sent to the server for checking, while the init, exit and logout hooks do nothing unless
 * overridden. Static helpers build a web pay URL with a token and request a new order.
 * generateOrder posts device, app, channel and amount values and turns a code-200 JSON reply into
 * an Order; any other reply gives null.
 */
package com.cq.Wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cq.model.config;
import com.cq.utils.Device;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付类
 *
 */
public abstract class PayManager {

	private final static String TAG = "PayManager";

	public void init(Context ctx) {
	}

	public void exit(Context ctx) {
	}

	public void logout(Activity ctx) {
	}

	/**
	 * 调起充值界面
	 *
	 * @param ctx
	 */
	public void jumpToChargePage(Context ctx) {
		// Opens whichever Activity class the subclass returns from getChargePage.
		Intent intent = new Intent(ctx, getChargePage());
		ctx.startActivity(intent);
	}

	/**
	 * 返回底层充值类型人民币和SDK虚拟币的1vs1比例
	 * 如 desc 中 SDK币 为1  人民币  为 1 ，则返回值为 1
	 * 如 desc 中 SDK币 为10  人民币  为 1 ，则返回值为 10
	 * @return
	 */
	public BigDecimal buyVirtualCurrencyForOneRMB() {
		return new BigDecimal(1);
	}

    /**
     * 支付类
     * @param activity
     * @param order
     * @param listener
     */
    public abstract void pay(Activity activity,Order order,PayListener listener);

    /**
     * 支付界面对应的Activity
     * @return
     */
    protected abstract Class<? extends Activity> getChargePage();

    /**
     * 构建发送给服务器校验的信息
     * @param activity
     * @param order
     */
    public abstract String bulidServerMessage(Context activity,Order order);
    
    public static String buildAlipayWebUrl(Context context, String paytype)
    {
        String url = config.getAlipayRequestUrl();
        IxnoNexCommon mgr = IxnoNexCommon.getInstance();
        String did = Device.getDeviceId(context.getApplicationContext());
        String appid = String.valueOf(mgr.getAppId());
        String rand = String.valueOf(new Date().getTime());
        // The token is computed over device id, app id and pay type joined in that order; rand is
        // sent but is not part of it. For example, did "abc", appid "7" and paytype "2" give
        // "abc72".
        String src = did + appid + paytype;
        String token = src;
        if( mgr != null )
        {
            token = mgr.dontTouchMePlease(src);
        }
        String param = String.format("?did=%s&appid=%s&ptype=%s&rand=%s&token=%s", did, appid, paytype, rand, token);
        return url + param;
    }
    
    /**
     * 生成订单号
     * @param aContext
     * @param aItem
     * @return
     */
    public static Order generateOrder(Context aContext,Constants.ProductItem aItem) {
        IxnoNexCommon rMgr = IxnoNexCommon.getInstance();
        HashMap<String, String> rParams = new HashMap<String, String>();
        rParams.put("device_id", Device.getDeviceId(aContext));
        Log.d(TAG, "device_id"+Device.getDeviceId(aContext));
        
        rParams.put("app_id", String.valueOf(rMgr.getAppId()));
        Log.d(TAG, "app_id"+String.valueOf(rMgr.getAppId()));
        rParams.put("market_channel", rMgr.getAppChannel()+"");
        Log.d(TAG, "market_channel"+rMgr.getAppChannel());
        rParams.put("charge_channel_id", rMgr.getPayChannel());
        Log.d(TAG, "charge_channel_id"+rMgr.getPayChannel());
        // The price is turned into a double, so charge_amount follows Double.toString; a price of
        // 6 is sent as "6.0".
        double price= aItem.price.doubleValue();
        if (Constants.DEBUG)
            Log.d("IXNONEX_SDK", "order amount " + price + " | " + rParams);
        rParams.put("charge_amount", String.valueOf(price));
        Log.d(TAG, "charge_amount"+String.valueOf(price));
        String rUrl = "https://pay.tvgame.example/index.php?a=index&a=sdk_order";
        String result = Requester.post(rUrl, rParams);
        Log.d(TAG, result);
        // A null or empty reply returns null before any JSON parsing.
        if (TextUtils.isEmpty(result))
            return null;
        
        try {
            if (Constants.DEBUG) {
                Log.d("IXNONEX_SDK", "generateOrder result " + result);
                Log.d("IXNONEX_SDK", "generateOrder params " + rParams);
            }
            Order rOrder = new Order();
            JSONObject object = new JSONObject(result);
            // Only code 200 produces an Order, filled from out_trade_no, total_fee and
            // trade_status; any other code returns null. A missing field or a malformed body
            // throws JSONException, which is printed and also ends in null.
            int code = object.getInt("code");
            if (code == 200) {
                rOrder.orderId = object.getString("out_trade_no");
                rOrder.amount = object.getString("total_fee");
                rOrder.status = object.getString("trade_status");
            } else {
                rOrder = null;
            }
            return rOrder;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
   
}
