/*
 * Holds one booking order's details as public fields, filled from JSON. Three fields carry
 * @SerializedName, so their JSON keys differ from the field names. A nested SpaceInfo carries the
 * linked parking space. The only behaviour is getMobile, which decrypts the stored phone number.
 */
package com.elbezo.shareparking.model;

import com.elbezo.shareparking.utils.CryptoUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    public long bookFee; // 临停费用以分为单位
    public long cancelledDate;//订单取消时间

    public long createdDate;

    public long discountFee; //优惠费用，临停费-优惠=实付

    /**
     * isDeleted is kept as text here, not as a boolean.
     */
    public String isDeleted;

    public long ownerIncome;
    public long spaceId;
    public long totalFee; //停车费
    public long userId;
    public int bookType;
    public long availableStartTime;//预约开始时间
    public long availableEndTime; //预约结束时间
    public long actuallyEndTime; //离场时间
    public long actuallyStartTime; //进场时间
    public int autoStartOrderKeepMin; //离场提前时间
    public int autoStartTime; //进场提前时间
    public int isParkAutoStart; //进场是否需要车辆牌照标识，0否，1是
    public long additionalFee; //停车时长计算方式，为1则为t+1计费
    public long enterDeadline; //进场时间为过期10分钟,十位:isNoPlateEnter是否可无牌照入场,一位:为1则为未到达预约起始时间前x分钟才能提前入场
    public long adjustDeadline; //不可修改车牌时间 默认0
    public long id; //		订单ID
    public long channelId; //		10 余额支付, 20 优惠券支付, 30 支付宝支付30, 40 微信支付, 50 汇付
    public long endTime; //		结束时间
    public String mobile; //		手机号
    public String parkName; //		停车场名称
    public String plateNo; //		车牌号
    public long startTime; //		开始时间
    public String tradeNo; //		订单号
    /**
     * Gson reads either "latitude" or "gisLatitude" into this field and writes it back as
     * "latitude"; the longitude field below is mapped the same way.
     */
    @SerializedName(alternate = "gisLatitude", value = "latitude")
    public double gisLatitude; //纬度
    @SerializedName(alternate = "gisLongitude", value = "longitude")
    public double gisLongitude; //经度
    public long freeCancelDeadline; //为免费取消时间,时间为免费取消的时间,
    public int flags; //加位的方式进行存储 ,对账记为1 ,提前进场为10,逾期进场100 入场为1000,超时补交停车费为10000
    public long latestBookfeeTime; //预约费最新计费时间
    public String spaceMessage; //预约车位进离场情况描述
    public SpaceInfo spaceInfo; //关联车位实体
    /**
     * The JSON key "chargeRate" fills this field, so renaming the field does not change the key.
     */
    @SerializedName("chargeRate")
    public double additionalCharge; //超时停车费规则

    /**
     * Snapshot of the space linked to the order, with ids plus the space code and park name.
     */
    public static class SpaceInfo implements Serializable {
        public long spaceId;
        public long parkId;
        public long userId;
        public String spaceCode;
        public String parkName;
    }

    public String getMobile() {
        // The raw mobile field holds the encrypted form, and this getter decrypts it through
        // CryptoUtils on each call; code that reads the field directly gets the undecrypted text.
        return CryptoUtils.decrypt(mobile);
    }
}
