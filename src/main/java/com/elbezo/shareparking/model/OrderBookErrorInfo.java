/*
 * Describes a refused booking with the permitted start and end times and a reason text.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class OrderBookErrorInfo implements Serializable {
    public long startAt; //不在可预约时间
    public long endAt; //不在可预约时间
    public String reason; //不在可预约时间
}
