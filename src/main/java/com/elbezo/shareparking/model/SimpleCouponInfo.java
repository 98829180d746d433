/*
 * A coupon summary: its id, discount amount and name.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SimpleCouponInfo implements Serializable {
    public long couponId; //业务id
    /**
     * Shown as yuan by dividing by 100, so 250 is displayed as 2.50.
     */
    public long discountAmount; //优惠券抵消的费用单位为分展示时需除以100
    public String couponName;
}
