/*
 * Pairs the payment reply that carries the QR link with the Order it was requested for, using
 * plain getters and setters.
 */
package com.cq.Wechat;

public class WechatCodeUrl {
	private WechatHelper.WechatResponse wechatQR;
	private Order orderId;

	public WechatHelper.WechatResponse getWechatQR() {
		return wechatQR;
	}

	public void setWechatQR(WechatHelper.WechatResponse wechatQR) {
		this.wechatQR = wechatQR;
	}

	public Order getOrderId() {
		return orderId;
	}

	public void setOrderId(Order orderId) {
		this.orderId = orderId;
	}

}
