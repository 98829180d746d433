/*
 * Wires SplashActivity's views by id under the window's decor view into its fields. It routes
 * clicks on the banner image and the countdown layout to SplashActivity.onClick through
 * ButterKnife's debouncing listener. It keeps those two views so unbind can detach their
 * listeners, and a second unbind throws.
 */
package com.elbezo.shareparking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    private View viewIvAd;
    private View viewLayoutCountDown;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target) {
        // Uses the window's decor view as the search root, so views must exist after
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SplashActivity_ViewBinding(final SplashActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView raises an error naming this description when the id is absent from the
        // layout.
        view = Utils.findRequiredView(source, R.id.iv_ad, "field 'ivAd' and method 'onClick'");
        target.ivAd = Utils.castView(view, R.id.iv_ad, "field 'ivAd'", ImageView.class);
        viewIvAd = view;
        // The debouncing listener drops a repeated click that arrives before its reset, so a quick
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_count_down, "field 'layoutCountDown' and method 'onClick'");
        target.layoutCountDown = Utils.castView(view, R.id.layout_count_down, "field 'layoutCountDown'", LinearLayout.class);
        viewLayoutCountDown = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.layoutAdContainer = Utils.findRequiredViewAsType(source, R.id.layout_ad_container, "field 'layoutAdContainer'", FrameLayout.class);
        target.icSplashLl = Utils.findRequiredViewAsType(source, R.id.ic_splash_ll, "field 'icSplashLl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashActivity target = this.target;
        // Clearing target first makes any later unbind fail rather than act on nulled fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAd = null;
        target.tvCountDown = null;
        target.layoutCountDown = null;
        target.layoutAdContainer = null;
        target.icSplashLl = null;

        // Listeners are detached so the views no longer hold the activity through the click
        // callbacks.
        viewIvAd.setOnClickListener(null);
        viewIvAd = null;
        viewLayoutCountDown.setOnClickListener(null);
        viewLayoutCountDown = null;
    }
}
