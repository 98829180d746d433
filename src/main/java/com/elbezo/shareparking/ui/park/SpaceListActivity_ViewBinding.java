/*
 * Binds SpaceListActivity's annotated view fields from a source view and wires the back icon to
 * target.onClick through a debouncing listener. unbind clears those fields and the listener and
 * can run only once.
 */
package com.elbezo.shareparking.ui.park;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class SpaceListActivity_ViewBinding implements Unbinder {
  private SpaceListActivity target;

  private View backView;

  @UiThread
  public SpaceListActivity_ViewBinding(SpaceListActivity target) {
    // Uses the activity window's decor view as the view tree in which to look up the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpaceListActivity_ViewBinding(final SpaceListActivity target, View source) {
    this.target = target;

    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    target.tvSearchPark = Utils.findRequiredViewAsType(source, R.id.tv_search_park, "field 'tvSearchPark'", TextView.class);
    target.tvTitleMap = Utils.findRequiredViewAsType(source, R.id.tv_title_map, "field 'tvTitleMap'", TextView.class);
    target.ivSwitchPattern = Utils.findRequiredViewAsType(source, R.id.iv_switch_pattern, "field 'ivSwitchPattern'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // Kept so that unbind can remove the click listener it sets.
    backView = view;
    // Butter Knife's DebouncingOnClickListener ignores rapid repeat clicks before forwarding to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SpaceListActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSearch = null;
    target.tvSearchPark = null;
    target.tvTitleMap = null;
    target.ivSwitchPattern = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
