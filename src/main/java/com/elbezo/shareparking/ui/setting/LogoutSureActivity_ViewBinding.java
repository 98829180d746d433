/*
 * Connects LogoutSureActivity's view fields to the views under a root view, and sends taps on the
 * agreement text and on the button to the activity's onClick through debouncing listeners. The
 * one-argument constructor uses the window's decor view as that root, so the content view must be
 * set first. unbind clears the fields and both listeners, and it may run only once.
 */
package com.elbezo.shareparking.ui.setting;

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

public class LogoutSureActivity_ViewBinding implements Unbinder {
  private LogoutSureActivity target;

  private View agreementView;

  private View btnView;

  @UiThread
  public LogoutSureActivity_ViewBinding(LogoutSureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogoutSureActivity_ViewBinding(final LogoutSureActivity target, View source) {
    this.target = target;

    View view;
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.cb = Utils.findRequiredViewAsType(source, R.id.cb, "field 'cb'", CheckBox.class);
    // The same local variable carries the agreement view and then the button, so each view is
    // saved to its own field before the variable is reused.
    view = Utils.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement' and method 'onClick'");
    target.tvAgreement = Utils.castView(view, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
    agreementView = view;
    // Debouncing filters rapid repeated taps, so a double tap does not open the web page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    btnView = view;
    // The button goes through the same debounce, so a quick double tap does not send the
    // deactivation request twice.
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
    LogoutSureActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.cb = null;
    target.tvAgreement = null;
    target.btn = null;

    // Both listeners are removed, so neither view keeps a reference to the activity.
    agreementView.setOnClickListener(null);
    agreementView = null;
    btnView.setOnClickListener(null);
    btnView = null;
  }
}
