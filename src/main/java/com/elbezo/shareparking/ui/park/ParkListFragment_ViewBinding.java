/*
 * Connects clicks on the district, order and status layouts to ParkListFragment.onClick through
 * debouncing listeners, and keeps each view so unbind can detach them.
 */
package com.elbezo.shareparking.ui.park;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class ParkListFragment_ViewBinding implements Unbinder {
  private ParkListFragment target;

  private View districtView;
  private View orderView;
  private View statusView;

  @UiThread
  public ParkListFragment_ViewBinding(final ParkListFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source; the text names the bound method for
    // that message.
    view = Utils.findRequiredView(source, R.id.layout_district, "method 'onClick'");
    districtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_order, "method 'onClick'");
    orderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_status, "method 'onClick'");
    statusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding works once: target is cleared first, so a second call throws, and each listener is
    // removed before its view reference is dropped.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    districtView.setOnClickListener(null);
    districtView = null;
    orderView.setOnClickListener(null);
    orderView = null;
    statusView.setOnClickListener(null);
    statusView = null;
  }
}
