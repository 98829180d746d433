package com.elbezo.shareparking.model;

import java.io.Serializable;

public class IntervalPriceInfo implements Serializable{

    /**
     * "id": 1, //主键id
     * "parkId": 1, //停车场id
     * "validFrom": "2018-01-01", //有效期起始日期（yyyy-MM-dd）, 用;隔开
     * "validTo": "2018-01-31", //有效期结束日期（yyyy-MM-dd），用;隔开
     * "type": 1, //类型（1：非车位预约, 2:车位预约）
     * "nightDay": 1, // 00-18时 or 18-24时(1：00-18时 2：18-24时)
     * "priceRangeFrom": 0, //开始时间（单位：分钟）
     * "priceRangeTo": 60, //结束时间（单位：分钟）
     * "unitMinute": 15, //每段时间（单位：分钟）
     * "cappedAmount": 0, // 封顶金额（单位：分）
     * "spacePrice": 200, // 车位价格（单位：分）
     * "input": null // 输入金额（单位：分）实际时长计算的金额 -- 本地字段
     */
    public long id;
    public long parkId;
    public String validFrom;
    public String validTo;
    public int type;
    public int nightDay;
    public int priceRangeFrom;
    public int priceRangeTo;
    public int unitMinute;
    public int cappedAmount;

    public long spacePrice;
    /**
     * Local field holding the amount worked out from the actual duration; it is a String rather
     * than a number.
     */
    public String input;

    @Override
    public String toString() {
        return "IntervalPriceInfo{" +
                "id=" + id +
                ", parkId=" + parkId +
                ", validFrom='" + validFrom + '\'' +
                ", validTo='" + validTo + '\'' +
                ", type=" + type +
                ", nightDay=" + nightDay +
                ", priceRangeFrom=" + priceRangeFrom +
                ", priceRangeTo=" + priceRangeTo +
                ", unitMinute=" + unitMinute +
                ", cappedAmount=" + cappedAmount +
                ", spacePrice=" + spacePrice +
                ", input='" + input + '\'' +
                '}';
    }
}
