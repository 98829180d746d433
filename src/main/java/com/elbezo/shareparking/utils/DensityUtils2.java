/*
 * Converts dp and sp sizes to whole pixels, using the display metrics of the context it is given;
 * dpToPx and dipToPx only forward to dp2px.
 */
package com.elbezo.shareparking.utils;

import android.content.Context;

/**
 * dp (and sp) to pixels.
 */
public class DensityUtils2 {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 1.5 gives 15.0 +
        // 0.5, cast to 15, and 3dp gives 4.5 + 0.5, cast to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also follows the user's font-size setting, so sp sizes grow with it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
