/*
 * Converts pixels to dp: 300 px at density 3 is 100 dp.
 */
package com.weltalin.ad.sdk.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
