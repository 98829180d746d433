/*
 * Holds booking configuration values as plain integers, such as the booking fee, auto-start
 * switch, deadlines and free-cancel window.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 预约配置信息实体类
 *
 */

public class BookSettings implements Serializable {
    public int bookFee;
    public int bookMin;
    public int autoStartMin;
    public int isAutoStart;
    public int adjustDeadline;
    public int autoStartOrderKeepMin;
    public int enterDeadline;
    public int freeCancelMin;

}
