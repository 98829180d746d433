package com.elbezo.shareparking.model;

import java.io.Serializable;

public class IndexInfo implements Serializable{
    //  金额余额balance,  消息 infoCount,  优惠券 couponCount ,  停车券 parkCouponCount
    public int infoCount;
    /**
     * Counts shown on the home index; balance is an int.
     */
    public int balance;
    public int couponCount;
    public int parkCouponCount;
}
