/*
 * Connects the btn_search view to OrderListActivity.onClick through a debouncing click listener
 * and removes that link in unbind. The one-argument constructor binds against the activity's
 * window decor view. unbind can run once; a second call throws because target has already been
 * cleared.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class OrderListActivity_ViewBinding implements Unbinder {
  private OrderListActivity target;

  private View viewSource;

  @UiThread
  public OrderListActivity_ViewBinding(OrderListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderListActivity_ViewBinding(final OrderListActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception if the layout has no btn_search view; the text names the bound
    // method for that message.
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    viewSource = view;
    // The debouncing listener drops a click that arrives right after another, so onClick does not
    // fire twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
