/*
 * Price setup for a park: free-day and busy-day lists of weekday numbers, plus interval prices.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class ParkPriceList implements Serializable {
    public List<Integer> freeDay; //免费日
    public List<Integer> busyDay; //繁忙期配置
    public List<IntervalPriceInfo> price;

    /**
     * 繁忙期配置为数组，内放int，0代表每天都是繁忙的，1是周一 2是周二，以此类推,
     免费日同理
     */
}
