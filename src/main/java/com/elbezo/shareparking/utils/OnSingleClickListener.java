/*
 * Base click listener that throttles by time. Subclasses put their work in onSingleClick, and the
 * final onClick passes a click on only when at least a second has passed since the last click it
 * passed.
 */
package com.elbezo.shareparking.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within a second of the last one it passed on.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 1000;
    /**
     * Starting at minus the interval lets the first click pass even when elapsedRealtime is still
     * under 1000.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        // elapsedRealtime only moves forward, so changing the wall clock cannot block or release
        // clicks.
        long now = SystemClock.elapsedRealtime();
        // An ignored click does not reset the time, so steady tapping still gets one click through
        // per second.
        if (now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}
