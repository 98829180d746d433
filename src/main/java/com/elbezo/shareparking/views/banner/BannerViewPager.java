/*
 * Extends ViewPager to ask its parent group to stop intercepting touches when a press starts, and
 * to allow interception again when the gesture is cancelled. Every event is then passed on to the
 * normal ViewPager handling.
 */
package com.elbezo.shareparking.views.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class BannerViewPager extends ViewPager {
    /**
     * Both touch branches skip their request while this is null.
     */
    private ViewGroup parentGroup = (ViewGroup) getParent();

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (parentGroup != null)
                    parentGroup.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (parentGroup != null)
                    parentGroup.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
