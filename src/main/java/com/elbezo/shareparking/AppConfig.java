/*
 * Holds constants shared across the app and one helper that asks the ActivityManager whether the
 * app's main process is in the foreground. Both storage folders are built once, when the class
 * loads, from the external storage root; both end with a separator.
 */
package com.elbezo.shareparking;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.util.List;

/**
 * Fixed app settings: the service hotline, the one-tap sign-in keys and the photo folders.
 */
public class AppConfig {

    public static final String SERVICE_PHONE = "400-000-0000";

    /** The app's media id at the ad server. */
    public static final long AD_APP_ID = 1001L;

    public static final String cmccAppId = "YOUR_CMCC_APP_ID";
    public static final String cmccAppKey = "YOUR_CMCC_APP_KEY";

    /** Ends with a separator: callers append file names directly. */
    public static final String PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/shareparking/photo/";
    /**
     * Same layout as PHOTO_DIR: it ends with a separator, so callers append file names directly.
     */
    public static final String compressDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/shareparking/compress/";

    /**
     * True when one of this app's processes is in the foreground.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process whose name equals the package name is checked, and only
            // IMPORTANCE_FOREGROUND counts; visible or service importance gives false.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
