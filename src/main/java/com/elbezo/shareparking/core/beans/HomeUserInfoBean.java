/*
 * Serializable holder for the home page's user data. mobile and balance can be read back, but
 * coupon can only be set, because it has no getter.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * The signed-in user on the home page: mobile, balance and coupons.
 */
public class HomeUserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mobile;
	private String balance;
	private String coupon;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
}
