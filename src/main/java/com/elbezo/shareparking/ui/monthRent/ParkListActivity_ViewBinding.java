/*
 * Connects ParkListActivity's title, city, toolbar and letter-bar fields to the views in its
 * layout and routes clicks on the city title to its onClick. The constructor looks the views up
 * under the given root, which defaults to the window's decor view. unbind sets the fields back to
 * null and removes the click listener.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.BladeView;

public class ParkListActivity_ViewBinding implements Unbinder {
  private ParkListActivity target;

  private View viewTitleCity;

  @UiThread
  public ParkListActivity_ViewBinding(ParkListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ParkListActivity_ViewBinding(final ParkListActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The city title is both a bound field and a click source, so it is kept in viewTitleCity for
    // unbind to detach.
    view = Utils.findRequiredView(source, R.id.tv_title_city, "field 'tvTitleCity' and method 'onClick'");
    target.tvTitleCity = Utils.castView(view, R.id.tv_title_city, "field 'tvTitleCity'", TextView.class);
    viewTitleCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.layoutBlade = Utils.findRequiredViewAsType(source, R.id.layout_blade, "field 'layoutBlade'", BladeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParkListActivity target = this.target;
    // Unbinding twice throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTitleCity = null;
    target.toolbar = null;
    target.layoutBlade = null;

    viewTitleCity.setOnClickListener(null);
    viewTitleCity = null;
  }
}
