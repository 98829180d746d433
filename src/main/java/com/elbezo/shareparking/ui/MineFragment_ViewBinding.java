/*
 * Binds MineFragment's text views, refresh layout, scroll container, header, content area and
 * avatar to the fragment's fields. It attaches one debounced click listener to each of thirteen
 * entry views, and every one of them forwards to the fragment's onClick. There is only a
 * constructor that takes a root view, so the fragment must pass the view it inflated. Each
 * clickable view is kept in its own field so that unbind can detach its listener. unbind clears
 * the fragment's fields, then the listeners, and throws if it runs twice.
 */
package com.elbezo.shareparking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.MineSpecialRefreshLayout;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null marks the binding as already cleared.
   */
  private MineFragment target;

  /**
   * Holds the clicked view only so unbind can remove its listener; the twelve fields below do the
   * same for the other entries.
   */
  private View viewIvSetting;

  private View viewLayoutPhone;

  private View viewLayoutTicket;

  private View viewLayoutWallet;

  private View viewLayoutPlate;

  private View viewLayoutInvite;

  private View viewLayoutService;

  private View viewLayoutHotline;

  private View viewLayoutPlace;

  private View viewLayoutCash;

  private View viewLayoutCoin;

  private View viewLayoutStore;

  private View viewLayoutDuck;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Each typed lookup throws on a missing id or a view of the wrong class, so a layout that does
    // not match these fields fails at bind time.
    target.tvWelcome = Utils.findRequiredViewAsType(source, R.id.tv_welcome, "field 'tvWelcome'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvCash = Utils.findRequiredViewAsType(source, R.id.tv_cash, "field 'tvCash'", TextView.class);
    target.tvCoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'tvCoin'", TextView.class);
    target.tvTicket = Utils.findRequiredViewAsType(source, R.id.tv_ticket, "field 'tvTicket'", TextView.class);
    target.tvSpaceTip = Utils.findRequiredViewAsType(source, R.id.tv_space_tip, "field 'tvSpaceTip'", TextView.class);
    target.layoutRefresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layoutRefresh'", MineSpecialRefreshLayout.class);
    target.layoutItems = Utils.findRequiredViewAsType(source, R.id.layout_items, "field 'layoutItems'", NestedScrollView.class);
    target.layoutHeader = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layoutHeader'", LinearLayout.class);
    // layoutContent is declared as a plain View, so it uses the untyped lookup with no cast.
    target.layoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    // Clickable entries have no fragment field, which is why the description names only the
    // handler method.
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'onClick'");
    viewIvSetting = view;
    // Butter Knife's debouncing listener filters out rapid repeated taps before they reach
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_phone, "method 'onClick'");
    viewLayoutPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ticket, "method 'onClick'");
    viewLayoutTicket = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_wallet, "method 'onClick'");
    viewLayoutWallet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_plate, "method 'onClick'");
    viewLayoutPlate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_invite, "method 'onClick'");
    viewLayoutInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_service, "method 'onClick'");
    viewLayoutService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_hotline, "method 'onClick'");
    viewLayoutHotline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_place, "method 'onClick'");
    viewLayoutPlace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_cash, "method 'onClick'");
    viewLayoutCash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_coin, "method 'onClick'");
    viewLayoutCoin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_store, "method 'onClick'");
    viewLayoutStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The last of the thirteen entries; it leads to the fragment's mini program branch.
    view = Utils.findRequiredView(source, R.id.layout_duck, "method 'onClick'");
    viewLayoutDuck = view;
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
    MineFragment target = this.target;
    // Rejects a second unbind, since every field below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the resets, so any later call reaches the check above.
    this.target = null;

    // From here on the fragment's bound views are null, so fragment code must not touch them after
    // unbind.
    target.tvWelcome = null;
    target.tvPhone = null;
    target.tvCash = null;
    target.tvCoin = null;
    target.tvTicket = null;
    target.tvSpaceTip = null;
    target.layoutRefresh = null;
    target.layoutItems = null;
    target.layoutHeader = null;
    target.layoutContent = null;
    target.ivAvatar = null;

    // Detaching the listeners drops the views' references to the fragment held through the
    // anonymous listener classes.
    viewIvSetting.setOnClickListener(null);
    viewIvSetting = null;
    viewLayoutPhone.setOnClickListener(null);
    viewLayoutPhone = null;
    viewLayoutTicket.setOnClickListener(null);
    viewLayoutTicket = null;
    viewLayoutWallet.setOnClickListener(null);
    viewLayoutWallet = null;
    viewLayoutPlate.setOnClickListener(null);
    viewLayoutPlate = null;
    viewLayoutInvite.setOnClickListener(null);
    viewLayoutInvite = null;
    viewLayoutService.setOnClickListener(null);
    viewLayoutService = null;
    viewLayoutHotline.setOnClickListener(null);
    viewLayoutHotline = null;
    viewLayoutPlace.setOnClickListener(null);
    viewLayoutPlace = null;
    viewLayoutCash.setOnClickListener(null);
    viewLayoutCash = null;
    viewLayoutCoin.setOnClickListener(null);
    viewLayoutCoin = null;
    viewLayoutStore.setOnClickListener(null);
    viewLayoutStore = null;
    viewLayoutDuck.setOnClickListener(null);
    viewLayoutDuck = null;
  }
}
