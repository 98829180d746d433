/*
 * Pages through the user's temporary-parking payment history. The base list activity starts each
 * load through resetPage or showLoadingFooter, and the request uses only the base paging
 * parameters. The reply is parsed into an OrderTempList; showOrders calls replaceItems on page 1
 * and addItems later. updateList then gets the total in refresh mode, or 0 in empty mode.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.OrderTempInfo;
import com.elbezo.shareparking.model.OrderTempList;
import com.elbezo.shareparking.ui.adapter.MyOrderTempAdapter;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.List;
import java.util.Map;

// 车场-临停泊车订单记录
public class MyOrderTempActivity extends old_BaseRecyclerListActivity {

    private MyOrderTempAdapter adapter;

    public static Intent createIntent(Context cxt) {
        return new Intent(cxt, MyOrderTempActivity.class);
    }

    /**
     * No filter is added to the base paging parameters; the endpoint alone selects the records.
     */
    private void loadOrders() {
        Map<String, String> payload = getRequestParams();
        sendRequestWithoutTip(ApiEndpoints.v3PaymentListTempUrl, payload);
    }

    private void showOrders(List<OrderTempInfo> orders) {
        // Page 1 replaces the items so that a refresh does not repeat rows; later pages append to
        // them.
        if (1 == currentPage) {
            adapter.replaceItems(orders);
        } else {
            adapter.addItems(orders);
        }
    }

    private void initViews() {
        setTitle("缴费历史");

        emptyLayout.setImageTipResource(R.mipmap.ic_error_order);

        // The adapter exists before refreshList, so any reply written by showOrders has a target.
        adapter = new MyOrderTempAdapter(this);
        setListAdapter2(adapter);
        refreshList();
    }

    // 间距装饰器
    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The spacing is 12 dp converted to pixels for the current screen, instead of a dimension
        // resource as on the other order lists.
        int space = DensityUtils2.dpToPx(this, 12.0F);
        return new SpaceItemDecoration(space, true);
    }

    @Override
    public void showLoadingFooter() {
        super.showLoadingFooter();
        loadOrders();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        loadOrders();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);
        // bindViews has an empty body, so only initViews does the setup here.
        bindViews();
        initViews();
    }

    @Override
    public void onRequestSuccess(String tag, String jsonString, Object... params) {
        super.onRequestSuccess(tag, jsonString, params);
        if (ApiEndpoints.v3PaymentListTempUrl.equals(tag)) {
            OrderTempList orders = JsonUtils.fromJson(jsonString, OrderTempList.class);
            // A null body, a null list and an empty list all lead to the empty state; on page 1,
            // showOrders(null) clears the list.
            if (orders == null || orders.list == null || orders.list.size() == 0) {
                showOrders(null);
                updateList(0, MODE_EMPTY, "暂无订单记录");
            } else {
                showOrders(orders.list);
                updateList(orders.total, MODE_REFRESH, null);
            }
        }
    }

    // 空实现
    private void bindViews() {}
}
