/*
 * Holds a coupon's advertiser name, telephone and advertising title as strings.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class CouponExtraInfo implements Serializable {

    public String advertiser;
    public String advTel;
    public String advTitle;
}
