/*
 * Parses a trimmed long; null, blank, decimal or overflowing text all give 0.
 */
package com.weltalin.ad.sdk.util;

/**
 * 数字解析
 */
public class DecimalUtils {

    /**
     * 解析失败（null、空串、非数字）时返回 0
     */
    public static long parseLongSafe(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
