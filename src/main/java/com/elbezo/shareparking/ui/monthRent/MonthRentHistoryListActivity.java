/*
 * Shows a paged list of month-rent payment records, and can request invoice data for a record and
 * open it in a web page. Each list load goes through loadHistory. The response comes back in
 * onRequestSuccess, which routes it by URL to showHistory and updateList. fetchInvoice uses the
 * same callbacks and is told apart by its endpoint. An optional monthrentId extra narrows the list
 * to one month-rent entry.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.MonthRentHistoryList;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.adapter.MonthRentHistoryAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表界面
 */
public class MonthRentHistoryListActivity extends old_BaseRecyclerListActivity {
    /**
     * Created in initView before refreshList runs, so it exists before any list response reaches
     * showHistory.
     */
    private MonthRentHistoryAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, MonthRentHistoryListActivity.class);
    }

    /**
     * The id is stored as a long extra; loadHistory treats 0 or less as absent.
     */
    public static Intent createIntentWithId(Context context, long monthrentId) {
        Intent intent = new Intent(context, MonthRentHistoryListActivity.class);
        intent.putExtra("monthrentId", monthrentId);
        return intent;
    }

    /**
     * Requests the page held in currentPage, ten records per page.
     */
    private void loadHistory() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", currentPage + "");
        map.put("count", "10");

        // An intent from createIntent has no extra, so this reads 0 and the monthrentId filter is
        // not sent, giving the unfiltered list.
        long monthrentId = getIntent().getLongExtra("monthrentId", 0);
        if (monthrentId > 0) {
            map.put("monthrentId", monthrentId + "");
        }
        sendRequestWithoutTip(ApiEndpoints.monthRentHistoryListUrl, map);
    }

    private void showHistory(List<MonthRentHistoryList.HistoryInfo> histories) {
        // Page 1 replaces the adapter contents and later pages append, so a refresh leaves no
        // stale rows.
        if (currentPage == 1) {
            //默认展开第一个条目
            if (histories != null && histories.size() > 0) {
                histories.get(0).isOpen = true;
            }
            // On an empty or unparsable response this receives null.
            adapter.replaceItems(histories);
        } else {
            adapter.addItems(histories);
        }
    }

    private void initView() {
        setTitle("缴费记录");
        emptyLayout.setImageTipResource(R.mipmap.ic_error_monthrent_recharge);
        adapter = new MonthRentHistoryAdapter(this);
        setListAdapter2(adapter);
        // Runs only after setListAdapter2, because the load it triggers ends in showHistory, which
        // uses adapter.
        refreshList();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration((int) getResources().getDimension(R.dimen.space_list));
    }

    @Override
    public void showLoadingFooter() {
        // The base footer handling runs first, then the next page is requested.
        super.showLoadingFooter();
        loadHistory();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        loadHistory();
    }

    /**
     * Sends type "2" with the trade number; the reply is handled in onRequestSuccess.
     */
    public void fetchInvoice(String tradeNo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "2");
        map.put("tradeNo", tradeNo);
        sendRequest(ApiEndpoints.v3InvoiceRequestGenUrl, map, "获取开票数据中");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);
        initView();
    }

    @Override
    public void onRequestError(String url, int errorNo, String strMsg, String userErrorMsg, Object... obj) {
        // Invoice failures only toast the first non-empty of the server message, the user message
        // and a fallback. List failures go to the base handling, and other URLs are ignored.
        if (ApiEndpoints.v3InvoiceRequestGenUrl.equals(url)) {
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(strMsg, userErrorMsg, "获取数据失败"));
        } else if (ApiEndpoints.monthRentHistoryListUrl.equals(url)) {
            super.onRequestError(url, errorNo, strMsg, userErrorMsg, obj);
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... obj) {
        // Base handling runs for every URL before the result is routed.
        super.onRequestSuccess(url, response, obj);
        if (ApiEndpoints.monthRentHistoryListUrl.equals(url)) {
            MonthRentHistoryList historyList = JsonUtils.fromJson(response, MonthRentHistoryList.class);
            // An unparsable body, a null list and an empty list all lead to the empty state with a
            // total of 0.
            if (historyList != null && historyList.data != null && historyList.data.size() != 0) {
                showHistory(historyList.data);
                updateList(historyList.total, MODE_REFRESH, null);
            } else {
                showHistory(null);
                updateList(0, MODE_EMPTY, "暂无缴费记录");
            }
        } else if (ApiEndpoints.v3InvoiceRequestGenUrl.equals(url)) {
            if (!TextUtils.isEmpty(response)) {
                // The raw response string is passed to WebActivity.createIntent with the e-invoice
                // title; an empty body only toasts.
                startActivity(WebActivity.createIntent(this, response, "领取电子发票"));
            } else {
                ToastUtils2.showToast(this, "获取数据失败");
            }
        }
    }
}
