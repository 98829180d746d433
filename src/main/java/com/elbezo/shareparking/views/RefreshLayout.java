/*
 * Extends PtrFrameLayout so that every instance, whichever constructor made it, gets a classic
 * header. The header is both shown and registered as a UI handler, so it follows the pull's
 * progress. setOnRefreshListener installs the PtrHandler: its check decides whether a pull may
 * begin, and its begin callback calls the listener. The scrollUpChild field is read on every
 * check, so it can be set before or after the listener. A refresh stays open until the caller ends
 * it.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh container with the classic header. A pull starts a refresh when the content
 * (or the child given to setScrollUpChild) is scrolled to its top; finishRefresh ends it.
 */
public class RefreshLayout extends PtrFrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View scrollUpChild;
    private float animationScale = 1f;

    public RefreshLayout(Context context) {
        super(context);
        initHeader();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        // Registering the same header as a UI handler is what lets it update its text and arrow
        // while the pull moves; setHeaderView alone only places it.
        addPtrUIHandler(header);
        // The header's scrolls follow the system's animation scale, like the platform's own
        // animations: 0 (animations off) moves the header at once.
        animationScale = Settings.Global.getFloat(getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        // The cast truncates. For example, a duration of 300 ms at scale 0.5 becomes 150, and at
        // scale 0 it becomes 0.
        setDurationToClose((int) (getDurationToClose() * animationScale));
        setDurationToCloseHeader((int) (getDurationToCloseHeader() * animationScale));
    }

    @Override
    public void autoRefresh(boolean atOnce, int duration) {
        // Programmatic refreshes use the same scale as the close durations. At scale 0 the library
        // gets a duration of 0.
        super.autoRefresh(atOnce, (int) (duration * animationScale));
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // canScrollVertically(-1) is true while the child can still scroll up, so a pull
                // is allowed only once the child sits at its top. When a child is set, this check
                // replaces the library's default check on the content view.
                if (scrollUpChild != null) {
                    return !scrollUpChild.canScrollVertically(-1);
                }
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The listener is captured when the handler is built, so calling
                // setOnRefreshListener again replaces the whole handler.
                listener.onRefresh();
            }
        });
    }

    /** The scrolling child that decides whether a pull starts a refresh. */
    public void setScrollUpChild(View scrollUpChild) {
        this.scrollUpChild = scrollUpChild;
    }

    public void finishRefresh() {
        // Nothing calls this automatically after onRefresh, so the caller must call it when its
        // work is done.
        refreshComplete();
    }

    /** Passes the event to the children without the pull handling. */
    protected boolean dispatchTouchEventWithoutRefresh(MotionEvent ev) {
        return dispatchTouchEventSupper(ev);
    }
}
