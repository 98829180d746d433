/*
 * Binds HomeFragment's view fields and click handling to a given view tree. The constructor looks
 * up each id in source, casts it to the field's type and stores it on target. Every clickable view
 * gets a debounced listener that forwards to target.onClick and is also kept in a private field
 * here. unbind must be called once when the views go away: it nulls the target fields, detaches
 * every listener and clears the references, and a second call throws.
 */
package com.elbezo.shareparking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.RefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it is null after unbind, which is how a repeated unbind is detected.
   */
  private HomeFragment target;

  /**
   * This field and the view* fields below keep every view that got a listener, including those
   * with no field on target, so that unbind can detach the listeners.
   */
  private View viewTitleCity;

  private View viewTitleNotice;

  private View viewMonthrentTip;

  private View viewOrderQrCode;

  private View viewOrderNavi;

  private View viewOrderPayReserved;

  private View viewOrderPay;

  private View viewOrder;

  private View viewOrderDetail;

  private View viewPark;

  private View viewMonthrent;

  private View viewMonthrentTipClose;

  private View viewOrderTemp;

  private View viewTitleSearch;

  private View viewTitleScan;

  /**
   * Must run on the UI thread because it touches views. A missing id makes findRequiredView throw,
   * and castView throws when the view is not the expected class. The quoted text only names the
   * field or method in that error message.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Reused for each lookup whose result needs both a field and a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_title_city, "field 'tvTitleCity' and method 'onClick'");
    target.tvTitleCity = Utils.castView(view, R.id.tv_title_city, "field 'tvTitleCity'", TextView.class);
    viewTitleCity = view;
    // The listener captures target, so it keeps calling into the fragment until unbind removes it.
    // DebouncingOnClickListener shares one enabled flag across all such listeners, so any second
    // click that comes before the main thread runs the re-enable step is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_title_notice, "field 'ivTitleNotice' and method 'onClick'");
    target.ivTitleNotice = Utils.castView(view, R.id.iv_title_notice, "field 'ivTitleNotice'", ImageView.class);
    viewTitleNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which does the lookup and cast in
    // one call and keeps no local reference.
    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.layout_banner, "field 'layoutBanner'", BGABanner.class);
    view = Utils.findRequiredView(source, R.id.layout_monthrent_tip, "field 'layoutMonthrentTip' and method 'onClick'");
    target.layoutMonthrentTip = Utils.castView(view, R.id.layout_monthrent_tip, "field 'layoutMonthrentTip'", LinearLayout.class);
    viewMonthrentTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_order_qrcode, "field 'ivOrderQrCode' and method 'onClick'");
    target.ivOrderQrCode = Utils.castView(view, R.id.iv_order_qrcode, "field 'ivOrderQrCode'", ImageView.class);
    viewOrderQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The order tip text and its hint are display-only fields, but their ids must still exist in
    // source or binding fails.
    target.tvOrderTip = Utils.findRequiredViewAsType(source, R.id.tv_order_tip, "field 'tvOrderTip'", TextView.class);
    target.tvOrderTipHint = Utils.findRequiredViewAsType(source, R.id.tv_order_tip_hint, "field 'tvOrderTipHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_order_navi, "field 'btnOrderNavi' and method 'onClick'");
    target.btnOrderNavi = Utils.castView(view, R.id.btn_order_navi, "field 'btnOrderNavi'", Button.class);
    viewOrderNavi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order_pay_reserved, "field 'btnOrderPayReserved' and method 'onClick'");
    target.btnOrderPayReserved = Utils.castView(view, R.id.btn_order_pay_reserved, "field 'btnOrderPayReserved'", Button.class);
    viewOrderPayReserved = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // layoutBtns is bound only as a field and gets no listener.
    target.layoutBtns = Utils.findRequiredViewAsType(source, R.id.layout_btns, "field 'layoutBtns'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_order_pay, "field 'btnOrderPay' and method 'onClick'");
    target.btnOrderPay = Utils.castView(view, R.id.btn_order_pay, "field 'btnOrderPay'", Button.class);
    viewOrderPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_order, "field 'layoutOrder' and method 'onClick'");
    target.layoutOrder = Utils.castView(view, R.id.layout_order, "field 'layoutOrder'", RelativeLayout.class);
    viewOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views are read by the fragment but never clicked, so nothing is kept here for them.
    target.layoutRecommendParks = Utils.findRequiredViewAsType(source, R.id.layout_recommend_parks, "field 'layoutRecommendParks'", ListLayout.class);
    target.layoutRecommend = Utils.findRequiredViewAsType(source, R.id.layout_recommend, "field 'layoutRecommend'", LinearLayout.class);
    target.layoutRefresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layoutRefresh'", RefreshLayout.class);
    target.ivOrderPlate = Utils.findRequiredViewAsType(source, R.id.iv_order_plate, "field 'ivOrderPlate'", ImageView.class);
    target.tvOrderPlate = Utils.findRequiredViewAsType(source, R.id.tv_order_plate, "field 'tvOrderPlate'", TextView.class);
    target.layoutOrderTimeList = Utils.findRequiredViewAsType(source, R.id.layout_order_time_list, "field 'layoutOrderTimeList'", ListLayout.class);
    target.ivOrderTempTip = Utils.findRequiredViewAsType(source, R.id.iv_order_temp_tip, "field 'ivOrderTempTip'", ImageView.class);
    target.ivMonthrentTip = Utils.findRequiredViewAsType(source, R.id.iv_monthrent_tip, "field 'ivMonthrentTip'", ImageView.class);
    target.tvMonthrentTip = Utils.findRequiredViewAsType(source, R.id.tv_monthrent_tip, "field 'tvMonthrentTip'", TextView.class);
    // findRequiredView with no cast: the field receives a plain View, so any view type is accepted
    // for this id.
    target.layoutNoRecommend = Utils.findRequiredView(source, R.id.layout_no_recommend, "field 'layoutNoRecommend'");
    target.tvRecommendTitle = Utils.findRequiredViewAsType(source, R.id.tv_recommend_title, "field 'tvRecommendTitle'", TextView.class);
    // From here on, views are bound only for clicks: target gets no field, and the private field
    // is the only reference unbind can use.
    view = Utils.findRequiredView(source, R.id.btn_order_detail, "method 'onClick'");
    viewOrderDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_park, "method 'onClick'");
    viewPark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_monthrent, "method 'onClick'");
    viewMonthrent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_monthrent_tip_close, "method 'onClick'");
    viewMonthrentTipClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_order_temp, "method 'onClick'");
    viewOrderTemp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title_search, "method 'onClick'");
    viewTitleSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_title_scan, "method 'onClick'");
    viewTitleScan = view;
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
    // Copied to a local so that this.target can be cleared before the field writes below.
    HomeFragment target = this.target;
    // Guards against a second unbind; the binding is single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its view tree is discarded;
    // any code reading these fields afterwards gets null.
    target.tvTitleCity = null;
    target.ivTitleNotice = null;
    target.layoutBanner = null;
    target.layoutMonthrentTip = null;
    target.ivOrderQrCode = null;
    target.tvOrderTip = null;
    target.tvOrderTipHint = null;
    target.btnOrderNavi = null;
    target.btnOrderPayReserved = null;
    target.layoutBtns = null;
    target.btnOrderPay = null;
    target.layoutOrder = null;
    target.layoutRecommendParks = null;
    target.layoutRecommend = null;
    target.layoutRefresh = null;
    target.ivOrderPlate = null;
    target.tvOrderPlate = null;
    target.layoutOrderTimeList = null;
    target.ivOrderTempTip = null;
    target.ivMonthrentTip = null;
    target.tvMonthrentTip = null;
    target.layoutNoRecommend = null;
    target.tvRecommendTitle = null;

    // Detaching the listeners drops the anonymous listeners, which hold target, from views that
    // may outlive this binding.
    viewTitleCity.setOnClickListener(null);
    viewTitleCity = null;
    viewTitleNotice.setOnClickListener(null);
    viewTitleNotice = null;
    viewMonthrentTip.setOnClickListener(null);
    viewMonthrentTip = null;
    viewOrderQrCode.setOnClickListener(null);
    viewOrderQrCode = null;
    viewOrderNavi.setOnClickListener(null);
    viewOrderNavi = null;
    viewOrderPayReserved.setOnClickListener(null);
    viewOrderPayReserved = null;
    viewOrderPay.setOnClickListener(null);
    viewOrderPay = null;
    viewOrder.setOnClickListener(null);
    viewOrder = null;
    viewOrderDetail.setOnClickListener(null);
    viewOrderDetail = null;
    viewPark.setOnClickListener(null);
    viewPark = null;
    viewMonthrent.setOnClickListener(null);
    viewMonthrent = null;
    viewMonthrentTipClose.setOnClickListener(null);
    viewMonthrentTipClose = null;
    viewOrderTemp.setOnClickListener(null);
    viewOrderTemp = null;
    viewTitleSearch.setOnClickListener(null);
    viewTitleSearch = null;
    // Each listener is removed before its reference is cleared, since the view can only be reached
    // through that field.
    viewTitleScan.setOnClickListener(null);
    viewTitleScan = null;
  }
}
