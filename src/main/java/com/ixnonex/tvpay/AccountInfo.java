/*
 * Mutable balance holder that starts at 0 until set.
 */
package com.ixnonex.tvpay;

/**
 * 账号余额
 */
public class AccountInfo {
	private int balance = 0;

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}
}
