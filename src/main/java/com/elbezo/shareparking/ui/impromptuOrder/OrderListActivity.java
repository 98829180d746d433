/*
 * Lists the user's temporary parking orders and drives payment of a chosen order. onCreate runs
 * initRecyclerView, which requests the list; onRequestSuccess passes the list to showOrders, which
 * marks rows and hands them to the adapter. Paying is a chain of requests: payOrderInfo asks for
 * the amount to pay, and onRequestSuccess then shows a toast, opens the coupon chooser, opens
 * PayActivity, or pays directly by balance when the amount is zero. Results from the plate, pay
 * and coupon screens come back through onActivityResult, which refreshes the list or re-requests
 * the amount with the chosen coupons. The plateNo field carries the plate from payOrderInfo across
 * these asynchronous steps to goToPay.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListActivity;
import com.elbezo.shareparking.model.ImpromptuCalculateInfo;
import com.elbezo.shareparking.model.OrderInfo;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.adapter.ImpromptuOrderListAdapter;
import com.elbezo.shareparking.ui.myorder.MyOrderTempActivity;
import com.elbezo.shareparking.ui.setting.LicensePlateAddActivity;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseRecyclerListActivity implements View.OnClickListener {

    private ImpromptuOrderListAdapter orderAdapter;
    /**
     * Both the add and the edit plate screens use request 11, so onActivityResult refreshes the
     * same way for either; itemType 2 marks the placeholder card and 1 marks a row without a trade
     * number.
     */
    private static final int REQUEST_ADD_LICENSE_PLATE = 11, ITEM_TYPE_PLACEHOLDER = 2;
    /**
     * A REQUEST_COUPON result is expected to carry "tradeNo", "couponIds" and "parkId" extras,
     * which onActivityResult reads back.
     */
    public static final int REQUEST_PAY = 12, REQUEST_COUPON = 13;
    /**
     * Set only in payOrderInfo and read by goToPay after the amount response, so a coupon round
     * trip reuses the plate of the order that started the payment.
     */
    private String plateNo;

    private void initRecyclerView() {
        setTitle("临停订单");
        recyclerView.setPadding(DensityUtils2.dpToPx(this, 12.0F), 0, DensityUtils2.dpToPx(this, 12.0F), 0);
        // The adapter starts with no data; the loading view stays until the list request succeeds
        // or fails.
        orderAdapter = new ImpromptuOrderListAdapter(this, null);
        setListAdapter(orderAdapter, false);
        emptyLayout.showLoading();
        loadOrders();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, OrderListActivity.class);
    }

    /**
     * onNewIntent reads "launchId", and only the value 5 makes a running instance refresh its
     * list.
     */
    public static Intent createIntentWithLaunchId(Context context, int launchId) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("launchId", launchId);
        return intent;
    }

    /**
     * Reached only from goToPay when the amount is zero; pays through the balance endpoint with
     * the amount sent as a decimal string, and an empty tradeNo stops with a toast before any
     * request.
     */
    private void payOrder(String tradeNo, long amount) {
        if (TextUtils.isEmpty(tradeNo)) {
            ToastUtils2.showToast(this, "获取订单号失败，支付失败");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("tradeNo", tradeNo);
        map.put("amount", "" + amount);
        sendRequest(ApiEndpoints.v3OrderPayBalanceUrl, map, "订单支付中");
    }

    /**
     * Passes tradeNo, selected and parkId as extra request arguments, and onRequestSuccess reads
     * them back by position (0, 1, 2), so their order must not change.
     */
    private void requestPayData(String tradeNo, String couponIds, boolean selected, long parkId) {
        // couponIds is "" on the first pass from payOrderInfo and holds the chooser's result on
        // the second pass, when selected is true.
        Map<String, String> map = new HashMap<>();
        map.put("tradeNo", tradeNo);
        map.put("couponIds", couponIds);
        sendRequest(ApiEndpoints.impromptuCalculateV3Url, map, "获取支付数据中", tradeNo, selected, parkId);
    }

    private void loadOrders() {
        // Sent without a progress tip and with no parameters; the result is handled by URL in
        // onRequestSuccess or onRequestError.
        sendRequestWithoutTip(ApiEndpoints.impromptuListUrl, null);
    }

    private void showOrders(List<OrderInfo> data) {
        // A null or failed parse becomes an empty list, so the placeholder card is still added
        // below.
        if (data == null) {
            data = new ArrayList<>();
        }

        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.isEmpty(data.get(i).tradeNo)) {
                data.get(i).itemType = 1;//增加未登陆车牌类型
            }
        }

        //少于两条时追加占位卡片
        if (size < 2) {
            OrderInfo info = new OrderInfo(ITEM_TYPE_PLACEHOLDER);
            data.add(info);
        }

        orderAdapter.setNewData(data);
        updateList(data.size(), MODE_REFRESH, null);
    }

    private void goToPay(long payAmount, String tradeNo, long parkId, String plateNo, String couponCode) {
        // A zero amount skips the pay screen and posts a balance payment for 0; any other amount
        // opens PayActivity and the list refreshes on REQUEST_PAY success.
        if (payAmount == 0) {
            payOrder(tradeNo, payAmount);
        } else {
            startActivityForResult(PayActivity.createIntentWithCoupon(this, PayActivity.SCENE_ORDER_PAY,
                    payAmount, tradeNo, parkId, plateNo, couponCode), REQUEST_PAY);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration(DensityUtils2.dpToPx(this, 12.0F), true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.impromptu_order_list_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecyclerView();
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_impro_order_history;
    }

    @Override
    public void resetPage() {
        super.resetPage();
        loadOrders();
    }
    
    public void addLicensePlate() {
        //添加车牌
        startActivityForResult(LicensePlateAddActivity.createIntent(this, true), REQUEST_ADD_LICENSE_PLATE);
    }

    public void editLicensePlate(long plateId, String plateNo) {
        //编辑车牌
        startActivityForResult(LicensePlateAddActivity.createEditIntent(this, plateId, plateNo,true), REQUEST_ADD_LICENSE_PLATE);
    }

    public void payOrderInfo(OrderInfo orderInfo) {
        plateNo = orderInfo.plateNo;
        // selected=false marks the first pass; parkId falls back to 0 when the order has no
        // spaceInfo.
        requestPayData(orderInfo.tradeNo, "", false, orderInfo.spaceInfo == null ? 0 : orderInfo.spaceInfo.parkId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any child screen are ignored.
        if (RESULT_OK != resultCode)
            return;

        if (REQUEST_ADD_LICENSE_PLATE == requestCode || REQUEST_PAY == requestCode) {
            autoRefresh();
        } else if (REQUEST_COUPON == requestCode) {
            // Second pass of the payment chain: selected=true makes onRequestSuccess go straight
            // to goToPay with the coupon applied.
            requestPayData(data.getStringExtra("tradeNo"), data.getStringExtra("couponIds"),
                    true, data.getLongExtra("parkId", 0));
        }
    }

    /**
     * The generated binding class wires btn_search to this method through a debouncing listener.
     */
    @OnClick({R.id.btn_search})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            startActivity(SearchActivity.createIntent(this));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_history) {
            startActivity(MyOrderTempActivity.createIntent(this));
        }
        // The history item still falls through to the base handler after opening the history
        // screen.
        return super.onMenuItemClick(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int launchId = intent.getIntExtra("launchId", 0);
        if (5 == launchId)
            autoRefresh();
    }

    @Override
    public void onRequestError(String url, int statusCode, String errorCode, String errorMsg, Object... args) {
        // Errors are routed by URL: a list failure switches the list to its error state, while
        // amount and payment failures only show a toast.
        if (ApiEndpoints.impromptuListUrl.equals(url)) {
            updateList(0, MODE_ERROR, formatText(errorCode, errorMsg, "获取数据失败"));
        } else if (ApiEndpoints.impromptuCalculateV3Url.equals(url)) {
            ToastUtils2.showToast(this, formatText(errorCode, errorMsg, "获取支付数据失败，支付失败"));
        } else if (ApiEndpoints.v3OrderPayBalanceUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(errorCode, errorMsg, "订单支付失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String res, Object... args) {
        super.onRequestSuccess(url, res, args);
        if (ApiEndpoints.impromptuListUrl.equals(url)) {
            List<OrderInfo> list = JsonUtils.parseList(res, OrderInfo.class);
            showOrders(list);
        } else if (ApiEndpoints.impromptuCalculateV3Url.equals(url)) {
            ImpromptuCalculateInfo info = JsonUtils.parseObject(res, ImpromptuCalculateInfo.class);
            if (info != null) {
                // The amount still owed, e.g. total 1000, paid 200, discount 300 gives 500; this
                // is what goToPay checks against zero.
                long payAmount = info.totalAmount - info.paidAmount - info.discountAmount;//实际付款金额

                // The positions match the extra arguments given in requestPayData: trade number,
                // selected flag, park id.
                String tradeNo = args[0].toString();
                boolean selected = Boolean.valueOf(args[1].toString());
                long parkId = Long.valueOf(args[2].toString());

                //支付
                if (!selected) {
                    if (info.totalAmount == 0) {
                        ToastUtils2.showToast(this, "订单暂不需要支付！");
                    } else {
                        //选优惠券
                        if (TextUtils.isEmpty(info.couponCode)) {
                            goToPay(payAmount, tradeNo, parkId, plateNo, null);
                        } else {
                            startActivityForResult(ChooseCouponActivity.newIntent(this, info.couponId, tradeNo,
                                    parkId, info.couponCode), REQUEST_COUPON);
                        }
                    }
                } else {
                    // Second pass, after coupons were chosen: pay with the coupon code returned by
                    // this recalculation.
                    goToPay(payAmount, tradeNo, parkId, plateNo, info.couponCode);
                }
            } else {
                ToastUtils2.showToast(this, "获取支付数据失败，支付失败");
            }
        } else if (ApiEndpoints.v3OrderPayBalanceUrl.equals(url)) {
            // A balance payment succeeded, so the list is reloaded to show the new order states.
            ToastUtils2.showToast(this, "订单支付成功");
            autoRefresh();
        }
    }
}
