/*
 * View helpers: one shows a single view and hides others, the other briefly disables a view to
 * absorb rapid repeat clicks.
 */
package com.elbezo.shareparking.util;

import android.app.Activity;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Des : UI Utils
 **/

public class UIUtils {

    /**
     * One Timer is shared by all calls, so every re-enable task runs in order on its single
     * background thread.
     */
    private static Timer mTimer = new Timer();

    /** 显示特定的视图 ，影藏其他视图 **/
    public static void showOrHideView(View showView, View... hideViews) {
        // showView must be non-null; null entries in hideViews are skipped.
        showView.setVisibility(View.VISIBLE);
        for (View hideView : hideViews) {
            if (hideView != null) {
                hideView.setVisibility(View.GONE);
            }
        }
    }

    public static void handleFastDoubleClick(final View view,
            final Activity activity) {
        try {
            view.setEnabled(false);
            // Re-enables the view after 50 ms. The Timer thread must not touch views, so the
            // change is posted to the UI thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    });
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
