/*
 * Lists the user's orders in a paged recycler list that comes from BaseRecyclerListFragment.
 * onViewCreated sets the toolbar and adapter and starts a refresh. resetPage and
 * onLoadMoreRequested send the same order-list request with type 3. onRequestSuccess replaces the
 * adapter rows when currentPage is 1 and appends them otherwise. loadData switches the empty
 * layout between a login prompt and a retry action, depending on whether the user is logged in.
 */
package com.elbezo.shareparking.ui.myorder;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListFragment;
import com.elbezo.shareparking.model.OrderInfo;
import com.elbezo.shareparking.model.OrderList;
import com.elbezo.shareparking.ui.adapter.MyOrderAdapter;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseRecyclerListFragment implements View.OnClickListener {
    private static final String TAG = "OrderFragment";
    private MyOrderAdapter adapter;

    /**
     * Adds type 3 to the base class's getRequestParams; both a refresh and a load-more come
     * through here.
     */
    private void requestOrders() {
        Map<String, String> params = getRequestParams();
        params.put("type", "3");
        sendRequest(ApiEndpoints.v3OrderUserListUrl, params);
    }

    /**
     * A null list becomes an empty one so the adapter always gets a list; page 1 replaces the rows
     * and any later page appends them.
     */
    private void showOrders(List<OrderInfo> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (1 == currentPage) {
            adapter.setNewData(data);
        } else {
            adapter.addData(data);
        }
    }

    private void initView() {
        setToolbarTitle("我的订单");
        getToolbar().setNavigationIcon(null);
        // The adapter is built in TYPE_RENT mode, and setListAdapter is called before autoRefresh
        // so the first page has an adapter to fill.
        adapter = new MyOrderAdapter(context, MyOrderAdapter.TYPE_RENT);
        setListAdapter(adapter, true);
        autoRefresh();
    }

    public static OrderFragment newInstance() {
        Bundle args = new Bundle();
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void resetPage() {
        super.resetPage();
        requestOrders();
    }

    public void reload() {
        autoRefresh();
    }

    /**
     * When logged out, the list is cleared and a tap on the error view opens login. When logged
     * in, the list refreshes and a tap on the empty view refreshes it again.
     */
    public void loadData() {
        if (!LoginUtils.isLoggedIn(context)) {
            adapter.setNewData(null);
            updateListWithMessage(0, MODE_ERROR, "请登录");
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LoginActivity.createIntent(context));
                }
            });
        } else {
            autoRefresh();
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoRefresh();
                }
            });
        }
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        requestOrders();
    }

    @Override
    @OnClick({R.id.tv_order_cancelled})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_order_cancelled:
                LogUtils.d("OrderFragmentonClick: OrderFragment 点击事件11");
                // The cancelled-orders screen opens only when checkLogin passes.
                if (!checkLogin()) {
                    return;
                }
                LogUtils.d("OrderFragmentonClick: OrderFragment 点击事件22");
                startActivity(MyOrderRentCancelActivity.createIntent(context));
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onRequestSuccess(String url, String responseString, Object... args) {
        super.onRequestSuccess(url, responseString, args);
        if (ApiEndpoints.v3OrderUserListUrl.equals(url)) {
            OrderList data = JsonUtils.parseObject(responseString, OrderList.class);
            // A reply with no rows goes through showOrders with an empty list, which clears page 1
            // or adds nothing on later pages, and then shows the empty message with total 0.
            // Otherwise the server's total is passed to updateListWithMessage.
            if (data == null || data.list == null || data.list.size() == 0) {
                showOrders(null);
                updateListWithMessage(0, MODE_EMPTY, "暂无订单记录");
            } else {
                showOrders(data.list);
                updateListWithMessage(data.total, MODE_REFRESH, null);
            }
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.myorder_list_layout;
    }
}
