/*
 * Pages through the user's cancelled rent orders. The base list activity drives loading: both
 * resetPage and showLoadingFooter call loadCancelledOrders, which adds type "2" to the base paging
 * parameters. The reply is parsed into an OrderList; showOrders replaces the adapter data on page
 * 1 and appends on later pages. updateList then gets either the server total in refresh mode or 0
 * in empty mode.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.OrderInfo;
import com.elbezo.shareparking.model.OrderList;
import com.elbezo.shareparking.ui.adapter.MyOrderAdapter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.List;
import java.util.Map;

public class MyOrderRentCancelActivity extends old_BaseRecyclerListActivity {
    private MyOrderAdapter adapter;

    public static Intent createIntent(Context cxt) {
        return new Intent(cxt, MyOrderRentCancelActivity.class);
    }

    private void loadCancelledOrders() {
        Map<String, String> payload = getRequestParams();
        // Adds the fixed type "2" to the paging parameters that the base class supplies.
        payload.put("type", "2");
        sendRequestWithoutTip(ApiEndpoints.v3OrderUserListUrl, payload);
    }

    private void showOrders(List<OrderInfo> orders) {
        // Page 1 replaces the data so that a refresh does not repeat rows; later pages append.
        if (1 == currentPage) {
            adapter.setNewData(orders);
        } else {
            adapter.addData(orders);
        }
    }

    private void setupList() {
        setTitle("已取消订单");
        emptyLayout.setImageTipResource(R.mipmap.ic_error_order);

        // The adapter is made with the rent row type before refreshList, so any reply handled by
        // showOrders has a list to write into.
        adapter = new MyOrderAdapter(this, MyOrderAdapter.TYPE_RENT);
        setListAdapter2(adapter);
        refreshList();
    }

    // 间距装饰器
    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        int space = (int) getResources().getDimension(R.dimen.space_list);
        return new SpaceItemDecoration(space);
    }

    @Override
    public void showLoadingFooter() {
        super.showLoadingFooter();
        loadCancelledOrders();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        loadCancelledOrders();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);
        setupList();
    }

    @Override
    public void onRequestSuccess(String tag, String jsonString, Object... params) {
        super.onRequestSuccess(tag, jsonString, params);
        if (ApiEndpoints.v3OrderUserListUrl.equals(tag)) {
            OrderList orders = JsonUtils.fromJson(jsonString, OrderList.class);
            // A null body, a null list and an empty list all take the empty path; on page 1,
            // showOrders(null) clears the old rows.
            if (orders == null || orders.list == null || orders.list.size() == 0) {
                showOrders(null);
                updateList(0, MODE_EMPTY, "暂无已取消订单记录");
            } else {
                showOrders(orders.list);
                // The server's total goes to the base class together with refresh mode.
                updateList(orders.total, MODE_REFRESH, null);
            }
        }
    }
}
