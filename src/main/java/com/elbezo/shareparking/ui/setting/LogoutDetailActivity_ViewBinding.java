/*
 * Connects LogoutDetailActivity's view fields to the views found under a root view, and sends taps
 * on the button to the activity's onClick through a debouncing listener. The one-argument
 * constructor uses the window's decor view as that root, so the content view must already be set.
 * unbind clears the fields and the listener, and it may run only once.
 */
package com.elbezo.shareparking.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.WarmTipView;

public class LogoutDetailActivity_ViewBinding implements Unbinder {
  private LogoutDetailActivity target;

  private View btnView;

  @UiThread
  public LogoutDetailActivity_ViewBinding(LogoutDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogoutDetailActivity_ViewBinding(final LogoutDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup by id throws, naming the field, when the view is missing or is of another type.
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    // Kept so that unbind can detach the listener from the same view.
    btnView = view;
    // Debouncing filters rapid repeated taps, so a quick double tap does not send two requests
    // from onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutTip = Utils.findRequiredViewAsType(source, R.id.layout_tip, "field 'layoutTip'", WarmTipView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoutDetailActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccount = null;
    target.tvAction = null;
    target.tvTime = null;
    target.tvStatus = null;
    target.btn = null;
    target.layoutTip = null;

    // Removing the listener drops the view's reference to target.
    btnView.setOnClickListener(null);
    btnView = null;
  }
}
