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

/**
 * Wires MonthRentListActivity's title, toolbar and add views to its fields, and routes clicks on
 * the record title and add layout to its onClick. unbind clears the fields and both listeners, and
 * may be called only once.
 */
public class MonthRentListActivity_ViewBinding implements Unbinder {
  private MonthRentListActivity target;

  /**
   * Kept so unbind can remove the listeners it set.
   */
  private View titleRecordView;
  private View addLayoutView;

  @UiThread
  public MonthRentListActivity_ViewBinding(MonthRentListActivity target) {
    // With only the activity, views are looked up under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MonthRentListActivity_ViewBinding(final MonthRentListActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", TextView.class);
    View view;
    // This one view both fills tvTitleRecord and receives a click listener.
    view = Utils.findRequiredView(source, R.id.tv_title_record, "field 'tvTitleRecord' and method 'onClick'");
    target.tvTitleRecord = Utils.castView(view, R.id.tv_title_record, "field 'tvTitleRecord'", TextView.class);
    titleRecordView = view;
    // DebouncingOnClickListener forwards through doClick to the activity's shared onClick, which
    // switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // layout_add has no field; it only gets the click listener.
    view = Utils.findRequiredView(source, R.id.layout_add, "method 'onClick'");
    addLayoutView = view;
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
    MonthRentListActivity target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views, and titleRecordView and addLayoutView are still
    // needed below to remove the listeners.
    target.tvTitle = null;
    target.toolbar = null;
    target.tvAdd = null;
    target.tvTitleRecord = null;

    titleRecordView.setOnClickListener(null);
    titleRecordView = null;
    addLayoutView.setOnClickListener(null);
    addLayoutView = null;
  }
}
