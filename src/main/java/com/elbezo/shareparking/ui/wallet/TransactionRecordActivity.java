/*
 * Shows the paged transaction history grouped by month under sticky headers. Paging follows the
 * base list class: resetPage and showLoadingFooter both call requestRecords. applyRecords stamps
 * each record with a year-month label and a header id before handing the list to the adapter.
 * StickyHeaderDecoration, built on that adapter, uses those values to group rows. Page 1 replaces
 * the items and later pages append.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.TransactionModel;
import com.elbezo.shareparking.ui.adapter.TransactionRecordAdapter;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.recyclerView.StickyHeaderDecoration;

import java.util.List;
import java.util.Map;

public class TransactionRecordActivity extends old_BaseRecyclerListActivity {
    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, TransactionRecordActivity.class);
    }

    private TransactionRecordAdapter adapter;

    private void requestRecords() {
        Map<String, String> params = getRequestParams();
        sendRequestWithoutTip(ApiEndpoints.transactionListUrl, params);
    }

    private void applyRecords(List<TransactionModel.TransactionInfo> transactionInfos) {
        // A null list counts as size 0, so the loop is skipped and only the adapter call runs.
        final int size = transactionInfos == null ? 0 : transactionInfos.size();
        for (int i = 0; i < size; i++) {
            // Each trade time is parsed and reformatted to year and month only, so every record
            // from the same month gets the same label.
            String ym = DateTimeUtils.formatDate(DateTimeUtils.parseDateTime(transactionInfos.get(i).tradeDateTime), "yyyy年MM月");
            transactionInfos.get(i).tradeYM = ym;
            // The label's hash serves as the group id, so equal month labels always give equal
            // header ids.
            transactionInfos.get(i).headerId = ym.hashCode();
        }

        // Page 1 replaces the items, so a refresh drops rows from earlier pages.
        if (1 == currentPage)
            adapter.replaceItems(transactionInfos);
        else
            adapter.addItems(transactionInfos);
    }

    @Override
    public void showLoadingFooter() {
        super.showLoadingFooter();
        requestRecords();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        requestRecords();
    }

    private void initList() {
        setTitle("交易记录");

        adapter = new TransactionRecordAdapter(this);
        setListAdapter2(adapter);
        // The decoration is attached after the adapter is set and reads the header ids that
        // applyRecords assigns.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        refreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_layout);
        initList();
    }

    @Override
    public void onRequestSuccess(String api, String response, Object... o) {
        super.onRequestSuccess(api, response, o);

        // Only replies from the transaction list endpoint are handled here; others go only to the
        // base class.
        if (ApiEndpoints.transactionListUrl.equals(api)) {
            TransactionModel transactionModel = JsonUtils.fromJson(response, TransactionModel.class);
            if (transactionModel != null && transactionModel.list != null && transactionModel.list.size() != 0) {
                // 有数据
                applyRecords(transactionModel.list);
                updateList(transactionModel.total, MODE_REFRESH, null);
            } else {
                // 无数据
                applyRecords(null);
                updateList(0, MODE_EMPTY, "暂无交易记录");
            }
        }
    }
}
