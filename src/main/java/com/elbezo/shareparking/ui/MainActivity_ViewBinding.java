/*
 * Binds MainActivity's four tab radio buttons and their RadioGroup to fields of the activity, and
 * sends clicks on each button to the activity's single onClick method through Butter Knife's
 * debouncing listener. The constructor does every lookup at once. unbind undoes that work: it
 * clears the activity's fields and detaches the listeners, and it may run only once per binding.
 */
package com.elbezo.shareparking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can detach the listener; the other three button fields follow the same
   * pattern.
   */
  private View viewRbHome;

  private View viewRbPark;

  private View viewRbOrder;

  private View viewRbMine;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Looks up views from the window's decor view, so the activity's content must already be set,
    // or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout, and the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.rb_home, "field 'rbHome' and method 'onClick'");
    target.rbHome = Utils.castView(view, R.id.rb_home, "field 'rbHome'", RadioButton.class);
    viewRbHome = view;
    // Each button gets its own listener, but all of them call the same onClick, which must tell
    // the tabs apart by the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_park, "field 'rbPark' and method 'onClick'");
    target.rbPark = Utils.castView(view, R.id.rb_park, "field 'rbPark'", RadioButton.class);
    viewRbPark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_order, "field 'rbOrder' and method 'onClick'");
    target.rbOrder = Utils.castView(view, R.id.rb_order, "field 'rbOrder'", RadioButton.class);
    viewRbOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_mine, "field 'rbMine' and method 'onClick'");
    target.rbMine = Utils.castView(view, R.id.rb_mine, "field 'rbMine'", RadioButton.class);
    viewRbMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutTab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layoutTab'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call is rejected here because the fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbHome = null;
    target.rbPark = null;
    target.rbOrder = null;
    target.rbMine = null;
    target.layoutTab = null;

    // Detaching drops the views' references, through the anonymous listeners, back to the
    // activity.
    viewRbHome.setOnClickListener(null);
    viewRbHome = null;
    viewRbPark.setOnClickListener(null);
    viewRbPark = null;
    viewRbOrder.setOnClickListener(null);
    viewRbOrder = null;
    viewRbMine.setOnClickListener(null);
    viewRbMine = null;
  }
}
