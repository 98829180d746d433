/*
 * Holds balance figures and a coupon count; the no-argument constructor leaves every field zero,
 * and the other sets all four at once.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class BalanceInfo implements Serializable{

    public int gift;
    public long amount;
    public long cash;
    public long couponCount;

    public BalanceInfo() {
    }

    public BalanceInfo(int gift, long amount, long cash, long couponCount) {
        this.gift = gift;
        this.amount = amount;
        this.cash = cash;
        this.couponCount = couponCount;
    }
}
