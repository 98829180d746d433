/*
 * Formats today's date in the default time zone; a new formatter on each call means no formatter
 * state is shared between threads.
 */
package com.weltalin.ad.sdk.method;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用方法
 */
public class BaseMethod {

    /**
     * 当天日期，格式 yyyy-MM-dd
     */
    public static String getCurrentDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
