/*
 * Describes a space to be listed or changed: ids, list type, auto-extend flag, the dates and daily
 * time windows it is offered in, excluded days, price text and per-interval prices. Only spaceId
 * is set by the constructor, and the caller fills the rest before sending. toString prints every
 * field for logging.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class ReleaseSpaceInfo implements Serializable {
    //车位id
    public long spaceId;
    //车位所属停车场id
    public long parkId;
    //列举类型 2 列举包含 3 列举排除
    public int listType;
    //是否自动续租 1:自动续租 0不自动续租
    public int autoExtend;

    /**
     * listId stays 0 unless it is assigned, which matters when the same object is used to change
     * an existing listing.
     */
    public ReleaseSpaceInfo(long spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * 开始日期
     */
    public String startDate;
    /**
     * 有效日期
     */
    public String endDate;
    /**
     * 时间段  多个时间段使用逗号分隔   例如08:00-12:00,15:00:18:00
     */
    public String intervals;
    /**
     * 有效星期 值 1 6
     */
    public int weekDays;
    /**
     * 排除天  多个天使用逗号分隔   例如:2018-01-14,2018-01-15
     */
    public String excludeDays;
    /**
     * Prices are kept as one string rather than as PriceInfo entries.
     */
    public String prices; //	车位价格
    /**
     * 列举修改时需要传入
     */
    public long listId;


    /**
     * 每天 两个时间段的价格调整
     */
    public List<IntervalPriceInfo> intervalPriceList;

    @Override
    public String toString() {
        // intervalPriceList is printed through each element's own toString, so the output depends
        // on that class.
        return "ReleaseSpaceInfo{" +
                "parkId=" + parkId +
                ", spaceId=" + spaceId +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", intervals='" + intervals + '\'' +
                ", listType=" + listType +
                ", weekDays=" + weekDays +
                ", excludeDays='" + excludeDays + '\'' +
                ", autoExtend=" + autoExtend +
                ", listId=" + listId +
                ", prices='" + prices + '\'' +
                ", intervalPriceList=" + intervalPriceList +
                '}';
    }
}
