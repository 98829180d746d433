/*
 * Butter Knife binding that fills LogoutVerifyActivity's four view fields and sends taps on the
 * get-code view and the button to its onClick. The constructor looks up each view by id in the
 * given source. It fails with the named field if a view is missing or of the wrong type. It keeps
 * the two clickable views so unbind can detach their listeners. unbind clears the fields and
 * listeners once, and a second call throws IllegalStateException.
 */
package com.elbezo.shareparking.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

// Generated code from Butter Knife. Do not modify!
public class LogoutVerifyActivity_ViewBinding implements Unbinder {
  private LogoutVerifyActivity target;

  private View btnView;

  private View getCodeView;

  @UiThread
  public LogoutVerifyActivity_ViewBinding(LogoutVerifyActivity target) {
    // With no source given, the lookup root is the decor view of the activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogoutVerifyActivity_ViewBinding(final LogoutVerifyActivity target, View source) {
    this.target = target;

    View view;
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    getCodeView = view;
    // DebouncingOnClickListener drops repeated taps that come in quick succession before it calls
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    btnView = view;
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
    LogoutVerifyActivity target = this.target;
    // target is set to null on the first call, and that is how a repeated unbind is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTip = null;
    target.et = null;
    target.tvGetCode = null;
    target.btn = null;

    getCodeView.setOnClickListener(null);
    getCodeView = null;
    btnView.setOnClickListener(null);
    btnView = null;
  }
}
