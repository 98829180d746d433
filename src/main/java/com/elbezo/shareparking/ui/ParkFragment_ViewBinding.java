/*
 * Binds ParkFragment's view fields from the inflated layout. Clicks on the switch icon, back icon,
 * map title and search area are routed to its onClick through debouncing listeners, which drop
 * rapid repeat clicks. The constructor runs once for a bound view, and unbind reverses it by
 * nulling the fragment's fields and removing every listener. Each view with a listener is also
 * kept in a field here so unbind can reach it, including layout_search, which has no field on the
 * fragment.
 */
package com.elbezo.shareparking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class ParkFragment_ViewBinding implements Unbinder {
    private ParkFragment target;

    private View ivSwitchPatternView;
    private View ivBackView;
    private View tvTitleMapView;
    private View layoutSearchView;

    @UiThread
    public ParkFragment_ViewBinding(final ParkFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired calls throw if an id is missing or has the wrong view type, with the
        // quoted description in the message, so the layout must contain all of these views.
        target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_switch_pattern, "field 'ivSwitchPattern' and method 'onClick'");
        target.ivSwitchPattern = Utils.castView(view, R.id.iv_switch_pattern, "field 'ivSwitchPattern'", ImageView.class);
        ivSwitchPatternView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
        target.tvSearchPark = Utils.findRequiredViewAsType(source, R.id.tv_search_park, "field 'tvSearchPark'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_title_map, "field 'tvTitleMap' and method 'onClick'");
        target.tvTitleMap = Utils.castView(view, R.id.tv_title_map, "field 'tvTitleMap'", TextView.class);
        tvTitleMapView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // layout_search is looked up only to attach the listener; nothing on the fragment stores
        // it.
        view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
        layoutSearchView = view;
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
        ParkFragment target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutContent = null;
        target.ivSwitchPattern = null;
        target.ivBack = null;
        target.tvSearch = null;
        target.tvSearchPark = null;
        target.tvTitleMap = null;

        // Listeners are removed so the views no longer call into the fragment after unbinding.
        ivSwitchPatternView.setOnClickListener(null);
        ivSwitchPatternView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvTitleMapView.setOnClickListener(null);
        tvTitleMapView = null;
        layoutSearchView.setOnClickListener(null);
        layoutSearchView = null;
    }
}
