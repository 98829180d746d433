/*
 * Serializable holder for a month-rent code and its expiry time. The fields have getters only.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * The month-rent entry/exit code and when it stops being valid (epoch milliseconds).
 */
public class MonthrentCodeInfo implements Serializable {
    private String code;
    private long expiredTime;

    public String getCode() {
        return code;
    }

    /**
     * Compare this with System.currentTimeMillis() to tell whether the code has expired.
     */
    public long getExpiredTime() {
        return expiredTime;
    }
}
