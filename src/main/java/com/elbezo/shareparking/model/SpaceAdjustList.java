/*
 * One page of spaces to pick from when adjusting a booking, each with its price, length in
 * minutes, end time and a selection flag.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class SpaceAdjustList extends BaseListResult {
    public List<Space> list;

    public static class Space implements Serializable{

        public int spaceId; //车位ID
        public String spaceName; //车位名称
        /**
         * Both price and minute are ints, so a value such as 1500 means 15.00 yuan in the price
         * field but 1500 minutes in the minute field.
         */
        public int price; //预约价格;  单位:分
        public int minute; //预约时长;	单位:分
        public long availableTime; //预约结束时间

        /**
         * Selection state kept only on the client, so it is false after loading.
         */
        public transient boolean checked;
    }
}
