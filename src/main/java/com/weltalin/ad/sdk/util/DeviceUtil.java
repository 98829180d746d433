/*
 * Returns the display width in pixels from the resources' current display metrics.
 */
package com.weltalin.ad.sdk.util;

import android.content.Context;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
