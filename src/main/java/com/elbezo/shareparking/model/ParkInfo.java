/*
 * Describes one parking lot: its location, contact, free spaces, tags, images, price list and free
 * or busy days. Two transient flags mark the nearest and the cheapest lot. These flags are never
 * read from or written to JSON, so the client sets them after loading.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 停车场信息。
 */
public class ParkInfo implements Serializable {
    public long id;
    public String name;
    public int parkServiceStatus; //	服务状态,站长是否已治理过
    public double chargeRate; //	其它停车场服务费率
    public String contactTel; //	电话
    public double gisLatitude;
    public double gisLongitude;
    public int availableSpaces; //可预约剩余车位
    public int availableTmpSpaces; //可临停剩余车位
    public String description;
    public String ownerId;
    /**
     * Tags arrive as one comma-joined string, so "a,b" must be split on "," to get the tags "a"
     * and "b".
     */
    public String tags; //标签字符串，用英文逗号分割
    public String districtId; //区县id
    public ArrayList<String> images; //停车场描述图

    public String shortAddress; //短地址
    /**
     * These are PriceInfo entries, the same type used for space prices.
     */
    public ArrayList<PriceInfo> prices;
    public String parkAround;

    public ArrayList<Integer> freeDays; //免费日
    public ArrayList<Integer> busyDays; //繁忙日

    /**
     * totalSpaces is text, while availableSpaces and availableTmpSpaces are ints.
     */
    public String totalSpaces;
    public String whitelistEnbaled; //0关闭白名单 1开启白名单
    /**
     * nearest and cheapest are transient, so they read false after any deserialization until the
     * client sets them again.
     */
    public transient boolean nearest; //最近停车场
    public transient boolean cheapest; //最便宜停车场
    public double distance;
    public String serviceStatus;
}
