/*
 * Describes one space for booking: its park and location, name, PriceInfo prices, free and busy
 * days, a service rate, its distance and rent window, and a busy-today flag.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpaceInfo implements Serializable {
    public long id; //车位id
    public long parkId; //车位所属停车场id
    public String address; //	停车场地址
    public String parkName; //所属停车场
    public String location; //所在楼层
    public String spaceName; //车位名称
    /**
     * Uses the same PriceInfo rules as parks, so unitMin or unitMinutes keys both fill it.
     */
    public List<PriceInfo> price; //车位价格
    public ArrayList<Integer> freeDay; //免费日
    public double additionalCharge; //其它停车场的服务费率

    public double distance;

    public long rentStartTime;
    public long rentEndTime;

    public ArrayList<Integer> busyDay; //繁忙期配置
    /**
     * An int flag rather than a boolean.
     */
    public int isBusyDayToday; //是否繁忙期
}
