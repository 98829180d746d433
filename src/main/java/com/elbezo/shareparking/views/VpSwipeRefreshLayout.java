/*
 * SwipeRefreshLayout that stops claiming a gesture once it turns mostly sideways, so horizontally
 * scrolling children keep receiving it. Otherwise interception is left to the parent class.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Gesture start point, set on DOWN and compared against each later move.
     */
    private float downY;
    private float downX;
    private boolean horizontalScroll;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // UP and CANCEL clear the sideways flag so the next gesture is judged afresh.
            case MotionEvent.ACTION_CANCEL:
                horizontalScroll = false;
                break;
            case MotionEvent.ACTION_UP:
                horizontalScroll = false;
                break;
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滚动时不再判断
                if (horizontalScroll) {
                    return false;
                }
                final float y = ev.getY();
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(y - downY);
                // Only a sideways move beyond the touch slop that outweighs the vertical distance
                // gives up the gesture until the next DOWN.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a slop of 8, dx 12 and dy 4 returns false, while dx 12 and dy 15 falls
                // through to the parent check.
                if (dx > touchSlop && dx > dy) {
                    horizontalScroll = true;
                    return false;
                }
                break;
        }
        // DOWN and undecided moves reach SwipeRefreshLayout, so its own pull tracking still runs.
        return super.onInterceptTouchEvent(ev);
    }
}
