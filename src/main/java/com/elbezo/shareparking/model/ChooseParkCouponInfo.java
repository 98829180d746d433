/*
 * A coupon entry for a parking coupon picker, combining an id and isSelected flag with the
 * coupon's own data fields.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ChooseParkCouponInfo implements Serializable{

    // id : 0 无优惠券 1 有优惠券
    public long id;
    public int isSelected;

    //真实数据bean
    public long capAmount;
    public String code;
    public int discount;
    public long expiredDate;
    public long effectiveDate;
    public int discountRate;
    public int type;
    public long limitTime;

    /**
     * Sets only id and isSelected; every coupon data field stays zero or null.
     */
    public ChooseParkCouponInfo(long id, int isSelected) {
        this.id = id;
        this.isSelected = isSelected;
    }

}
