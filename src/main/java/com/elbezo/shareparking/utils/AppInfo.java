/*
 * Reads this app's own package info for its version, and hands a downloaded package file to the
 * system installer.
 */
package com.elbezo.shareparking.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elbezo.shareparking.MyApplication;

import java.io.File;

/**
 * This app's version, read from the package manager.
 */
public class AppInfo {

    private static PackageInfo getPackageInfo() {
        Context context = MyApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, null makes the getters return 0 and ""
            // instead of failing.
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /** Opens a downloaded package file with the installer. */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The archive MIME type routes the file URI to the installer; NEW_TASK lets a context that
        // is not an activity start it.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
