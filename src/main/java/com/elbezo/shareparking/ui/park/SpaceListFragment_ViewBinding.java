/*
 * Connects the district, order and status layouts to SpaceListFragment.onClick through debouncing
 * click listeners. It keeps each view so that unbind can detach the listeners later.
 */
package com.elbezo.shareparking.ui.park;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class SpaceListFragment_ViewBinding implements Unbinder {
    private SpaceListFragment target;

    private View districtView;
    private View orderView;
    private View statusView;

    @UiThread
    public SpaceListFragment_ViewBinding(final SpaceListFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id. The string names the method in that
        // error.
        view = Utils.findRequiredView(source, R.id.layout_district, "method 'onClick'");
        districtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_order, "method 'onClick'");
        orderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_status, "method 'onClick'");
        statusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listeners stops clicks reaching the fragment after unbinding.
        districtView.setOnClickListener(null);
        districtView = null;
        orderView.setOnClickListener(null);
        orderView = null;
        statusView.setOnClickListener(null);
        statusView = null;
    }
}
