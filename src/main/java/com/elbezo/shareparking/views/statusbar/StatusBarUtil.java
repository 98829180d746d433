/*
 * Clears one system UI flag on the activity's decor view and leaves the other flags as they were.
 */
package com.elbezo.shareparking.views.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar look of a screen.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Light icons on the status bar again (for a dark or full-picture screen); before Android 6
     * the icons are always light.
     */
    public static void disableLightStatusBar(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
