/*
 * Pages through the orders on the owner's parking spaces. The base list activity starts each load
 * through resetPage or showLoadingFooter, and the reply is parsed into an OrderList. showOrders
 * replaces the data on page 1 and appends on later pages, then updateList gets the total or the
 * empty mode. An autoStartTime from the intent is handed to the adapter, and a launch marker of 5
 * on a new intent makes an existing instance refresh.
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

// 车场-拥有者订单记录
public class MyOrderShareActivity extends old_BaseRecyclerListActivity {

    private MyOrderAdapter adapter;

    /**
     * Read once in initViews; 0 when the intent has no such extra, as with createIntent.
     */
    private int autoStartTime;

    public static Intent createIntent(Context cxt) {
        return new Intent(cxt, MyOrderShareActivity.class);
    }

    /**
     * Used when the owner order detail opened from a push is left with back; it carries the
     * detail's autoStartTime into the adapter.
     */
    public static Intent createAutoStartIntent(Context cxt,int autoStartTime) {
        Intent intent = new Intent(cxt, MyOrderShareActivity.class);
        intent.putExtra("autoStartTime",autoStartTime);
        return intent;
    }

    // 带 launch 标记的 intent，onNewIntent 时刷新列表
    public static Intent createLaunchIntent(Context cxt) {
        Intent intent = new Intent(cxt, MyOrderShareActivity.class);
        // onNewIntent checks for the value 5; other intents delivered to a running instance do not
        // refresh the list.
        intent.putExtra("launch", 5);
        return intent;
    }

    private void loadOrders() {
        Map<String, String> payload = getRequestParams();
        sendRequestWithoutTip(ApiEndpoints.v3OrderOwnerListUrl, payload);
    }

    private void showOrders(List<OrderInfo> orders) {
        if (1 == currentPage) {
            adapter.setNewData(orders);
        } else {
            adapter.addData(orders);
        }
    }

    private void initViews() {
        setTitle("车位订单");
        emptyLayout.setImageTipResource(R.mipmap.ic_error_order);

        // Must be read before the adapter is built, because it is passed only to the adapter's
        // constructor.
        this.autoStartTime = getIntent().getIntExtra("autoStartTime",0);

        adapter = new MyOrderAdapter(this, MyOrderAdapter.TYPE_SHARE,this.autoStartTime);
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
        initViews();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent runs only when the system hands an intent to an instance that already
        // exists; a freshly created instance loads through initViews instead.
        if (5 == intent.getIntExtra("launch", 0)) {
            refreshList();
        }
    }

    @Override
    public void onRequestSuccess(String tag, String jsonString, Object... params) {
        super.onRequestSuccess(tag, jsonString, params);
        if (ApiEndpoints.v3OrderOwnerListUrl.equals(tag)) {
            OrderList orders = JsonUtils.fromJson(jsonString, OrderList.class);
            // A null body, a null list and an empty list all show the empty state; on page 1,
            // showOrders(null) clears the old rows.
            if (orders == null || orders.list == null || orders.list.size() == 0) {
                showOrders(null);
                updateList(0, MODE_EMPTY, "暂无订单记录");
            } else {
                showOrders(orders.list);
                updateList(orders.total, MODE_REFRESH, null);
            }
        }
    }
}
