package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class CouponInfo implements Serializable {

    /** 优惠券ID */
    public long id;

    /** 券类型(1:时长卡 2:时间折扣券 3:次数卡 4:课程卡 5:普通卡券 6:周期卡 7:积分被购 8:人脸识别)（抵用卷 5） */
    public int type;

    /** 自定义券名 */
    public String name;

    /** 限时（天）--> 时长卡用 ：freeTime */
    public int freeTime;
    /** 封顶金额（分）--> 按时折扣卷 */
    public int highest;

    /** 是否被使用 */
    public int isUsed;
    // 促销广告
    public String advContent;
    /** 面额（分）-->抵用卷 */
    public int discountAmount;
    /** 折扣率 --> 时间折扣卷 */
    public double discountRate;

    /** 方案开始时间 */
    public String startDate;
    /** 方案结束时间 */
    public String endDate;
    /** 使用门槛（分） */
    public long thresholdAmount;
    /** 使用范围(1：通用, 2:场库, 3:城市通用卡券) */
    public int rangeType;
    /**
     * Used together with rangeType: cityList applies to city-wide coupons (3) and parkList to
     * lot-specific ones (2); either list may be null.
     */
    public List<CityInfo> cityList;
    public List<ParkInfo> parkList;


    /**
     * Static nested types, so they can be created without a CouponInfo instance.
     */
    public static class ParkInfo implements Serializable {
        /** 停车场ID  */
        public long id;
        /** 停车场名称 */
        public String parkName;
    }

    public static class CityInfo implements Serializable {
        /** 城市ID  */
        public long id;
        /** 城市名称 */
        public String cityName;
    }

}
