/*
 * Holds the payment record returned after buying coins, including trade number, paid fee, amount,
 * flags, coupons and payment and creation times.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

// APP充值 -- 购买智能币支付返回字段
public class CoinPayInfo implements Serializable {

    public long userId;
    public long paidDate;
    public String tradeNo;
    public int flags;
    public String coupons;
    public int id;
    public int paidFee;
    public int amount;
    public long createdDate;
}
