/*
 * Holds one temporary-parking order: plate, park, entry and leave times, amounts, payment type and
 * time, invoice flag and prepay id. The coupons applied to it arrive as a nested list of Coupon
 * records. The class has no logic.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class OrderTempDetail implements Serializable {

    public String tradeNo;
    public String parkName;
    public String carNo;
    public long enterTime;
    public long leaveTime;
    public int expireDayNum;
    /**
     * totalAmount and paidAmount are separate ints and are not checked against each other here.
     */
    public int totalAmount;
    public int paidAmount;
    public int payType; //支付类型 20 微信 30 支付宝 40 赠送
    public long paymentTime;
    public int invoiceAccessible;
    public String prepayId;

    public List<Coupon> coupons;

    /**
     * One coupon attached to the order, carrying both date and time fields for its validity, its
     * value fields, and a status code.
     */
    public static class Coupon implements Serializable {
        public long effectiveDate;
        public long expiredDate;
        public long effectiveTime;
        public long expiredTime;
        public int discount;
        public int amount;
        public int id;
        public String code;
        public int parkId;
        public int status; //券状态	1 待使用，2 使用 ，3废弃
        public int type;
        public boolean deleted;
        public String couponName;
        public String plateNo;
        public int limitTime;
        public String tradeNo;
    }
}
