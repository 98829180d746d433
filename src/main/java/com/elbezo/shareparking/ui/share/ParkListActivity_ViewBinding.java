/*
 * Binds a ParkListActivity's title text views, toolbar and BladeView from its layout and sends
 * clicks on the city title to the activity's onClick; unbind undoes all of it. A constructor must
 * run before the activity reads those fields, and unbind may be called only once.
 */
package com.elbezo.shareparking.ui.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.BladeView;

public class ParkListActivity_ViewBinding implements Unbinder {
    private ParkListActivity target;
    private View titleCityView;

    @UiThread
    public ParkListActivity_ViewBinding(ParkListActivity target) {
        // Uses the window's decor view as the root, so every id is looked up across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        // A null target marks bindings that are already released, so a second unbind throws
        // instead of running again.
        ParkListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tvTitle = null;
            target.tvTitleCity = null;
            target.toolbar = null;
            target.layoutBlade = null;
            // The city view is kept in a field only so that its listener can be removed here.
            this.titleCityView.setOnClickListener(null);
            this.titleCityView = null;
        }
    }

    @UiThread
    public ParkListActivity_ViewBinding(final ParkListActivity target, View source) {
        this.target = target;
        target.tvTitle = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // One lookup serves both the field and the click listener, and the description names both
        // uses in case the view is missing.
        View view = Utils.findRequiredView(source, R.id.tv_title_city, "field 'tvTitleCity' and method 'onClick'");
        target.tvTitleCity = (TextView) Utils.castView(view, R.id.tv_title_city, "field 'tvTitleCity'", TextView.class);
        this.titleCityView = view;
        // ButterKnife's debouncing listener drops taps that arrive right after one it has handled,
        // so rapid taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.toolbar = (Toolbar) Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.layoutBlade = (BladeView) Utils.findRequiredViewAsType(source, R.id.layout_blade, "field 'layoutBlade'", BladeView.class);
    }
}
