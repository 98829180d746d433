/*
 * Writes everything under the tag XCAdSDK; String.valueOf turns a null message into the text
 * "null" before it reaches android.util.Log.
 */
package com.weltalin.ad.sdk.util;

import com.weltalin.ad.sdk.SdkBuildConfig;

/**
 * SDK 日志：d/e/w 总是输出；dp/ep/dpj 只在 SdkBuildConfig.debug 时输出
 */
public class Log {

    private static final String TAG = "XCAdSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        // The tag becomes XCAdSDK, a dash, and then the given tag.
        android.util.Log.e(TAG + "-" + tag, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void dp(String msg) {
        if (SdkBuildConfig.debug) {
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void ep(String msg) {
        if (SdkBuildConfig.debug) {
            android.util.Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void dpj(Object object) {
        if (SdkBuildConfig.debug) {
            // The object is serialized only inside the debug check, so with debug off the
            // conversion is skipped.
            android.util.Log.d(TAG, GsonUtils.gsonString(object));
        }
    }
}
