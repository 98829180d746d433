/*
 * Thin wrappers over android.util.Log. The short-named methods write at info or debug level under
 * one fixed app tag, and the LOG* methods take a tag the caller built with makeLogTag. Every
 * message passes through String.valueOf, so a null message is logged as "null" rather than
 * failing.
 */
package com.elbezo.shareparking.utils;

import android.util.Log;

/**
 * App log. log, print, info, d and debug write under the app's tag; the LOG* methods under the
 * caller's tag (see makeLogTag).
 */
public class LogUtils {

    private static final String TAG = "shareparking";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** A log tag for a class: its simple name, cut to the 23 characters Android allows. */
    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String makeLogTag(String name) {
        // A 30-character name keeps its first 23 characters, and shorter names are returned as
        // they are. A null name throws NullPointerException.
        return name.length() > 23 ? name.substring(0, 23) : name;
    }

    public static void LOGD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LOGI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LOGW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
