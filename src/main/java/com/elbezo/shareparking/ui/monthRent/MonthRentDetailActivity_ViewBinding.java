/*
 * Connects MonthRentDetailActivity's view fields to the views under a source view, and routes
 * clicks on the pay, code and pay history views to target.onClick; unbind reverses this. The three
 * clickable views are kept in their own fields so their listeners can be removed later.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class MonthRentDetailActivity_ViewBinding implements Unbinder {
  private MonthRentDetailActivity target;

  private View payView;

  private View codeView;

  private View payHistoryView;

  @UiThread
  public MonthRentDetailActivity_ViewBinding(MonthRentDetailActivity target) {
    // Uses the activity's decor view as the root, so the lookups search its whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MonthRentDetailActivity_ViewBinding(final MonthRentDetailActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups fail with the quoted field name when an id is missing or the view
    // has the wrong type.
    target.tvParkName = Utils.findRequiredViewAsType(source, R.id.tv_park_name, "field 'tvParkName'", TextView.class);
    target.tvPlate = Utils.findRequiredViewAsType(source, R.id.tv_plate, "field 'tvPlate'", TextView.class);
    target.tvSpaceCode = Utils.findRequiredViewAsType(source, R.id.tv_space_code, "field 'tvSpaceCode'", TextView.class);
    target.tvExpired = Utils.findRequiredViewAsType(source, R.id.tv_expired, "field 'tvExpired'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onClick'");
    target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", Button.class);
    payView = view;
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_code, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.btn_code, "field 'btnCode'", Button.class);
    codeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pay_history, "field 'tvPayHistory' and method 'onClick'");
    target.tvPayHistory = Utils.castView(view, R.id.tv_pay_history, "field 'tvPayHistory'", TextView.class);
    payHistoryView = view;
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
    MonthRentDetailActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvParkName = null;
    target.tvPlate = null;
    target.tvSpaceCode = null;
    target.tvExpired = null;
    target.btnPay = null;
    target.btnCode = null;
    target.tvPayHistory = null;

    // Removing the listeners stops the views from holding the target through their click
    // callbacks.
    payView.setOnClickListener(null);
    payView = null;
    codeView.setOnClickListener(null);
    codeView = null;
    payHistoryView.setOnClickListener(null);
    payHistoryView = null;
  }
}
