/*
 * Connects ETCEditActivity's annotated view fields to the views under a root and routes clicks on
 * the licence and ID rows to the activity's onClick. unbind undoes both.
 */
package com.elbezo.shareparking.ui.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class ETCEditActivity_ViewBinding implements Unbinder {
  private ETCEditActivity target;

  private View layoutLicenseView;

  private View layoutIdcardView;

  @UiThread
  public ETCEditActivity_ViewBinding(ETCEditActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ETCEditActivity_ViewBinding(final ETCEditActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has the wrong type. The description
    // string names the field in that error.
    target.etPlate = Utils.findRequiredViewAsType(source, R.id.et_plate, "field 'etPlate'", EditText.class);
    target.etEtcCard = Utils.findRequiredViewAsType(source, R.id.et_etc_card, "field 'etEtcCard'", TextView.class);
    target.tvLicense = Utils.findRequiredViewAsType(source, R.id.tv_license, "field 'tvLicense'", TextView.class);
    target.tvLicenseFinish = Utils.findRequiredViewAsType(source, R.id.tv_license_finish, "field 'tvLicenseFinish'", TextView.class);
    target.tvIdcard = Utils.findRequiredViewAsType(source, R.id.tv_idcard, "field 'tvIdcard'", TextView.class);
    target.tvIdcardFinish = Utils.findRequiredViewAsType(source, R.id.tv_idcard_finish, "field 'tvIdcardFinish'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_license, "method 'onClick'");
    layoutLicenseView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open
    // TakePhotoActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_idcard, "method 'onClick'");
    layoutIdcardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * A second call throws because target has already been cleared. Fields are nulled and listeners
   * removed so the views no longer reach the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    ETCEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPlate = null;
    target.etEtcCard = null;
    target.tvLicense = null;
    target.tvLicenseFinish = null;
    target.tvIdcard = null;
    target.tvIdcardFinish = null;

    layoutLicenseView.setOnClickListener(null);
    layoutLicenseView = null;
    layoutIdcardView.setOnClickListener(null);
    layoutIdcardView = null;
  }
}
