/*
 * Lets the user pick an appeal reason for an order passed in as a serialized OrderDetail. initData
 * first asks whether the order was already appealed; a body of "1" shows the appealed message. Any
 * other body goes through the 48-hour expiry check and then loadSelfHelpOptions. The options reply
 * is checked for expiry again, then listed, and tapping a row opens MyOrderHelpDetailActivity with
 * the trade number and the chosen option. One EmptyLayout carries every non-list state: loading,
 * error, appealed and expired, and its click listener is swapped between retrying and dialing
 * customer service.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.SelfHelpOption;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单申诉
 *
 */
public class MyOrderHelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in initData; if it is null, no request is ever sent.
     */
    private OrderDetail orderDetail;
    private EmptyLayout emptyLayout;

    private ListLayout listLayout;
    private HelpOptionAdapter adapter;

    /**
     * Put on the empty layout in the appealed and expired states, so a tap dials customer service
     * instead of reloading the options.
     */
    View.OnClickListener customerPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppHelper.dialPhone(MyOrderHelpActivity.this, getString(R.string.customer_phone_tag));
        }
    };

    public static Intent createIntent(Context cxt, OrderDetail orderDetail) {
        Intent intent = new Intent(cxt, MyOrderHelpActivity.class);
        intent.putExtra("orderDetail", orderDetail);
        return intent;
    }

    /**
     * First request of the screen; its reply decides whether the reason list is loaded at all.
     */
    private void loadAppealStatus() {
        this.emptyLayout.showLoading();
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("tradeNo", orderDetail.tradeNo);
        sendRequestWithoutTip(ApiEndpoints.v3OrderIsAppealUrl, payload);
    }

    /**
     * 获取订单申诉原因
     */
    private void loadSelfHelpOptions() {
        // The type value is fixed at "2". This also runs as the retry from a tap on the empty
        // layout, and that path skips the appeal-status request.
        this.emptyLayout.showLoading();
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("type", "2");
        sendRequestWithoutTip(ApiEndpoints.v3SelfhelpOptionsUrl, payload);
    }

    private void showOptions(List<SelfHelpOption> options) {
        // A new adapter is built for each reply; itemClickListener reads its items, so tapped
        // positions always index the latest list.
        adapter = new HelpOptionAdapter(this, options);
        listLayout.setAdapter(adapter);
    }

    private void initData() {
        setTitle("订单申诉");

        // 订单详情
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
        // A missing order shows the error and stops here, so neither request is made.
        if (orderDetail == null) {
            emptyLayout.showError("获取数据失败");
            return;
        }
        // 先请求是否申诉过及申诉状态
        loadAppealStatus();
    }

    /**
     * Only an order with a positive actuallyEndTime can expire; one without an end time never
     * does. The limit is 24*2*60*60*1000 = 172,800,000 ms, so an order that ended 49 hours ago is
     * expired. Then the message is shown, the refresh control hidden, and a tap dials customer
     * service.
     */
    private boolean checkAppealExpired() {
        // 核查订单结束是否超过 48 小时
        boolean isExpired = false;
        if (orderDetail.actuallyEndTime > 0) {
            long delta = MyApplication.getInstance().getCurrentTime() - orderDetail.actuallyEndTime;
            if (delta > 24 * 2 * 60 * 60 * 1000) {
                isExpired = true;
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.showError(Html.fromHtml(MyApplication.getAppContext().getString(R.string.order_help_expired)));
                emptyLayout.setRefreshVisibility(View.GONE);
                emptyLayout.setOnClickListener(customerPhoneListener);
            }
        }
        return isExpired;
    }

    private void initViews() {
        listLayout = (ListLayout) findViewById(R.id.layout_list);
        listLayout.setOnItemClickListener(itemClickListener);
        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        // The default tap action retries the options request, not the appeal-status request.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSelfHelpOptions();
            }
        });
        findViewById(R.id.tv_customer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_customer:
                AppHelper.dialPhone(this, getString(R.string.customer_phone_tag));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_help_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String tag, int statusCode,
                               String responseString, String errorMessage, Object... params) {
        super.onRequestError(tag, statusCode, responseString, errorMessage, params);
        // Both requests fail into the same empty-layout error, with the same fallback text.
        if (ApiEndpoints.v3SelfhelpOptionsUrl.equals(tag)) {
            emptyLayout.showError(formatText(responseString, errorMessage, "获取数据失败"));
        } else if (ApiEndpoints.v3OrderIsAppealUrl.equals(tag)) {
            emptyLayout.showError(formatText(responseString, errorMessage, "获取数据失败"));
        }
    }

    @Override
    public void onRequestSuccess(String tag, String jsonString, Object... params) {
        super.onRequestSuccess(tag, jsonString, params);
        if (ApiEndpoints.v3SelfhelpOptionsUrl.equals(tag)) {
            // Expiry is checked again because a retry through the empty layout reaches this reply
            // without passing the status branch below.
            if (checkAppealExpired()) {
                return;
            }
            emptyLayout.setVisibility(View.GONE);
            List<SelfHelpOption> helpOptions = JsonUtils.fromJsonList(jsonString, SelfHelpOption.class);
            // For an empty or unparsable list the empty layout is already hidden and the list is
            // left as it was.
            if (helpOptions != null && helpOptions.size() > 0) {
                showOptions(helpOptions);
            }
        } else if (ApiEndpoints.v3OrderIsAppealUrl.equals(tag)) {
            // Only a body of exactly "1" counts as already appealed; any other body, including an
            // empty one, goes on to the expiry check.
            if ("1".equals(jsonString)) {
                emptyLayout.showError(Html.fromHtml(getString(R.string.order_help_appealed)));
                emptyLayout.setRefreshVisibility(View.GONE);
                emptyLayout.setOnClickListener(customerPhoneListener);
            } else {
                if (checkAppealExpired()) {
                    return;
                }
                loadSelfHelpOptions();
            }
        }
    }

    ListLayout.OnItemClickListener itemClickListener = new ListLayout.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Object item, int position) {
            // The tapped position indexes the adapter's items, and that option is passed with the
            // trade number to the screen that submits the appeal.
            List<SelfHelpOption> options = adapter.getItems();
            startActivity(MyOrderHelpDetailActivity
                    .createIntent(MyOrderHelpActivity.this, orderDetail.tradeNo, options.get(position)));
        }
    };

    class HelpOptionAdapter extends BaseListAdapter {

        public HelpOptionAdapter(Context cxt, List<SelfHelpOption> items) {
            super(cxt, items);
        }

        @Override
        public View getView(int position) {
            // Each call inflates a fresh row with no view reuse and fills in only the option
            // title.
            View v = LayoutInflater.from(context).inflate(R.layout.myorder_help_item, null);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            SelfHelpOption option = (SelfHelpOption) getItem(position);
            tv.setText(option.title);
            return v;
        }
    }
}
