/*
 * Connects MonthRentPackageActivity's view fields to the views in its layout and routes clicks on
 * the buy button to its onClick. The constructor looks each view up by id under the given root,
 * which defaults to the window's decor view. unbind clears those fields and the listener again, so
 * each binding is unbound at most once.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.WarmTipView;

public class MonthRentPackageActivity_ViewBinding implements Unbinder {
  private MonthRentPackageActivity target;

  private View viewBtn;

  @UiThread
  public MonthRentPackageActivity_ViewBinding(MonthRentPackageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MonthRentPackageActivity_ViewBinding(final MonthRentPackageActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with an exception naming the field when the id is missing or the view
    // has another type, rather than leaving the field null.
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.tvPriceOrigin = Utils.findRequiredViewAsType(source, R.id.tv_price_origin, "field 'tvPriceOrigin'", TextView.class);
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tv_discount, "field 'tvDiscount'", TextView.class);
    target.tvPriceActual = Utils.findRequiredViewAsType(source, R.id.tv_price_actual, "field 'tvPriceActual'", TextView.class);
    target.tvValid = Utils.findRequiredViewAsType(source, R.id.tv_valid, "field 'tvValid'", TextView.class);
    target.cb = Utils.findRequiredViewAsType(source, R.id.cb, "field 'cb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    // The button is kept here so unbind can detach its listener.
    viewBtn = view;
    // The debouncing listener filters out rapid repeated clicks before they reach onClick and so
    // buyPackage.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tipview = Utils.findRequiredViewAsType(source, R.id.tipview, "field 'tipview'", WarmTipView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonthRentPackageActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMonth = null;
    target.tvPriceOrigin = null;
    target.tvDiscount = null;
    target.tvPriceActual = null;
    target.tvValid = null;
    target.cb = null;
    target.btn = null;
    target.tipview = null;

    viewBtn.setOnClickListener(null);
    viewBtn = null;
  }
}
