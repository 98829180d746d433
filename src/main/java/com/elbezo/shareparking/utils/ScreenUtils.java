/*
 * Small screen helpers. They give the display size from the resource metrics, hide the soft
 * keyboard through InputMethodManager, pass the foreground check to AppConfig, and open the system
 * details page of this app.
 */
package com.elbezo.shareparking.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elbezo.shareparking.AppConfig;

/**
 * Screen size, soft keyboard and the app's settings page.
 */
public class ScreenUtils {

    /** Width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height; both follow the current orientation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window. Flag 0 asks for
        // no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    /** True while one of the app's screens is in the foreground. */
    public static boolean isAppForeground(Context context) {
        return AppConfig.isForeground(context);
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with this app's package name picks which app's details page opens.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // No FLAG_ACTIVITY_NEW_TASK is added here, so context should be an Activity.
        context.startActivity(intent);
    }
}
