package com.cq.Wechat;

import com.ixnonex.tvpay.Constants;

/**
 * 支付结果监听器
 * 通过实现该接口，支付完成后  调用支付成功或支付失败
 * @Title: PayListener.java
 */
public interface PayListener{
    public void onPaySuccess();
    public void onPayFailed(Constants.PayStatusCode statusCode);
}
