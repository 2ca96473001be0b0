/*
 * Account snapshot set once in the constructor; gold is kept as a string, not a number.
 */
package com.ixnonex.tvpay;

public class IxnonexAccount {
	private String uid;
	private String gold;
	private String name;
	private String type;

	public IxnonexAccount(String uid, String gold, String name, String type) {
		this.uid = uid;
		this.gold = gold;
		this.name = name;
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public String getGold() {
		return gold;
	}

	public String getType() {
		return type;
	}
}
