/*
 * Shared SDK constants: a debug flag that can change at runtime, two theme colors and the fixed
 * product prices.
 */
package com.ixnonex.tvpay;

import android.graphics.Color;

import java.math.BigDecimal;

public class Constants {

	public static boolean DEBUG = false;

	public static int GSGreen = Color.rgb(0x3c, 0xb0, 0x34);

	public static int GSGray = Color.rgb(0x99, 0x99, 0x99);

	public enum ProductItem {
		PRODUCT_PRICE_10(10), PRODUCT_PRICE_30(30), PRODUCT_PRICE_35(35), PRODUCT_PRICE_50(50),
		PRODUCT_PRICE_100(100), PRODUCT_PRICE_500(500), PRODUCT_PRICE_1000(1000);

		public final BigDecimal price;

		ProductItem(int price) {
			// Prices are built from ints, so each BigDecimal is exact with scale 0.
			this.price = new BigDecimal(price);
		}
	}

	public enum PayStatusCode {
	}

	public enum PayChannel {
	}
}
