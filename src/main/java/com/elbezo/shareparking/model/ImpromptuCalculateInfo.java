package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ImpromptuCalculateInfo implements Serializable {

    /**
     * 计算费用后返回的数据
     * couponCode: 优惠券编码
     * couponId: 优惠券ID
     * discountAmount: 折扣券金额
     * paidAmount: 实付金额
     * totalAmount: 总金额
     */

    public int totalAmount;
    /**
     * Amounts are ints; by the field list above, paidAmount is the amount actually paid.
     */
    public int discountAmount;
    public int paidAmount;
    public String couponCode;
    public String couponId;

}
