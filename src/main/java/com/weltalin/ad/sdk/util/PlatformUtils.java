/*
 * Returns the fixed field name mDialog on every call.
 */
package com.weltalin.ad.sdk.util;

/**
 * 各广告平台相关的常量
 */
public class PlatformUtils {

    /**
     * 快手插屏广告对象里持有弹窗的字段名
     */
    public static String getKsDialogClassName() {
        return "mDialog";
    }
}
