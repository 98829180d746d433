/*
 * Binds WalletActivity's banner and banner-parent fields to views found under a root view, which
 * defaults to the window's decor view, and clears them on unbind. findRequiredViewAsType requires
 * each id to be present with the stated type. unbind works once; a second call throws
 * IllegalStateException because target is already null.
 */
package com.elbezo.shareparking.ui.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.elbezo.shareparking.R;

public class WalletActivity_ViewBinding implements Unbinder {
  private WalletActivity target;

  @UiThread
  public WalletActivity_ViewBinding(WalletActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletActivity_ViewBinding(WalletActivity target, View source) {
    this.target = target;

    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.layout_banner, "field 'layoutBanner'", BGABanner.class);
    target.layoutBannerParent = Utils.findRequiredViewAsType(source, R.id.layout_banner_parent, "field 'layoutBannerParent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBanner = null;
    target.layoutBannerParent = null;
  }
}
