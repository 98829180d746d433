/*
 * Serializable record with an id, space code, available time, trade number and integer type.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SubmitOrderModel implements Serializable {

    public String id;
    public String spaceCode;
    public String availableTime;
    public String tradeNo;
    public int spaceType;

}
