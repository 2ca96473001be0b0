/*
 * Plain data holder for one order: product, id, amount, quantity, status.
 */
package com.cq.Wechat;

import com.ixnonex.tvpay.Constants;

public class Order {
 public Constants.ProductItem product;
 public String orderId;
 public String amount;
 public int productQuantity;
 public String status;
}
