/*
 * Shows the paged withdrawal history; the screen can also be opened from a push. The base list
 * class drives paging: resetPage and showLoadingFooter both call requestList with the base's
 * request params. onRequestSuccess replaces items on page 1 and appends on later pages, then
 * reports the total or an empty state. When launched from a push, Back opens WalletActivity
 * instead of returning to the previous screen.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.ReflectRecordModel;
import com.elbezo.shareparking.ui.adapter.ReflectRecordAdapter;
import com.elbezo.shareparking.utils.JsonUtils;

import java.util.List;
import java.util.Map;

public class ReflectRecordActivity extends old_BaseRecyclerListActivity {
    public static Intent newIntent(Context ctx, boolean isFromPush) {
        Intent intent = new Intent(ctx, ReflectRecordActivity.class);
        intent.putExtra("isFromPush", isFromPush);
        return intent;
    }

    private LinearLayout headerContainer;
    private ReflectRecordAdapter adapter;

    /**
     * The header layout is inflated straight into the title container, so it sits above the list
     * rather than inside it.
     */
    private void inflateHeader() {
        LayoutInflater.from(this).inflate(R.layout.wallet_reflect_record_header, headerContainer);
    }

    private void requestList() {
        Map<String, String> params = getRequestParams();
        sendRequestWithoutTip(ApiEndpoints.withdrawListUrl, params);
    }

    private void showRecords(List<ReflectRecordModel.RecordInfo> recordInfos) {
        // Page 1 replaces the items, so a refresh drops rows loaded from earlier pages.
        if (1 == currentPage)
            adapter.replaceItems(recordInfos);
        else
            adapter.addItems(recordInfos);
    }

    @Override
    public void showLoadingFooter() {
        super.showLoadingFooter();
        requestList();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        requestList();
    }

    private void initList() {
        setTitle("提现记录");

        adapter = new ReflectRecordAdapter(this);
        setListAdapter2(adapter);
        refreshList();
    }

    private void initViews() {
        headerContainer = (LinearLayout) findViewById(R.id.layout_title);
        inflateHeader();
    }

    @Override
    public void onBackPressed() {
        // A push launch is marked by the extra set in newIntent; only then does Back start the
        // wallet screen and finish this one.
        if (getIntent().getBooleanExtra("isFromPush", false)) {
            startActivity(WalletActivity.createIntent(this));
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_layout_with_title);

        initViews();
        initList();
    }

    @Override
    public void onRequestSuccess(String api, String response, Object... o) {
        super.onRequestSuccess(api, response, o);

        // Every successful reply is parsed as a record list, with no check of the endpoint. When
        // the list is null or empty, the adapter is given null and the empty message is shown with
        // a total of 0.
        ReflectRecordModel recordModel = JsonUtils.fromJson(response, ReflectRecordModel.class);
        if (recordModel != null && recordModel.list != null && recordModel.list.size() != 0) {
            // 有数据
            showRecords(recordModel.list);
            updateList(recordModel.total, MODE_REFRESH, null);
        } else {
            // 无数据
            showRecords(null);
            updateList(0, MODE_EMPTY, "暂无提现记录");
        }
    }
}
