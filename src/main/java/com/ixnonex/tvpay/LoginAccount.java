package com.ixnonex.tvpay;

/**
 * Login result handed to onLoginSuccess. Its fields are set only in the constructor.
 */
public class LoginAccount {
	private String name;
	private String uId;
	private String state;

	public LoginAccount(String name, String uId, String state) {
		this.name = name;
		this.uId = uId;
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public String getUId() {
		return uId;
	}

	public String getState() {
		return state;
	}
}
