/*
 * RefreshLayout that lets sideways drags bypass the refresh gesture. For each gesture it uses the
 * drag direction to decide whether events go to dispatchTouchEventWithoutRefresh or to the
 * parent's normal dispatch. The choice is reset on DOWN, UP and CANCEL.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpRefreshLayout extends RefreshLayout{

    private boolean intercepting;
    private boolean directionLocked;
    private float lastTouchY;
    private float lastTouchX;
    private int touchSlop;


    private void initTouchSlop() {
        // A drag must pass this paging slop before its direction is locked.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    public VpRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public VpRefreshLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public VpRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                intercepting = false;
                directionLocked = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Until a direction locks, each move, including one with dx equal to dy, is routed
                // to dispatchTouchEventWithoutRefresh.
                if (!directionLocked) {
                    intercepting = true;
                    final float y = ev.getY();
                    float dx = Math.abs(ev.getX() - lastTouchX);
                    // Distances are measured from the DOWN point, since lastTouchX and lastTouchY
                    // are only set there.
                    float dy = Math.abs(y - lastTouchY);
                    if (dx == dy) {
                        break;
                    }
                    // With a slop of 16, dx 20 and dy 5 locks sideways. dx 5 and dy 20 locks
                    // vertical and hands moves to the parent. dx 10 and dy 12 stays undecided.
                    if (dx > touchSlop && dx > dy) {
                        intercepting = true;
                        directionLocked = true;
                    } else if (dy > touchSlop) {
                        intercepting = false;
                        directionLocked = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                intercepting = false;
                directionLocked = false;
                break;
            }
        }
        if (intercepting) {
            return dispatchTouchEventWithoutRefresh(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
