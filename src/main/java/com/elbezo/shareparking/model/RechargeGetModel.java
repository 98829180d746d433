/*
 * A balance amount plus the list of recharge offers, each with its amounts, rate and gift type.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class RechargeGetModel implements Serializable {

    public long amount;
    public List<RechargeInfo> data;

    /**
     * RechargeInfo is a non-static inner class, so each instance keeps a hidden reference to a
     * RechargeGetModel, and Java serialization writes that outer object too.
     */
    public class RechargeInfo implements Serializable{
        public long thresholdAmount;
        public long discountAmount;
        public int rechargeAmount;
        public int giftAmount;
        public int discountRate;
        public int giftType; //类型 1 赠送现金 2 打折
    }
}
