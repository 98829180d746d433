/*
 * Shows a paged list of the user's invoice history, filtered by the invoice type picked in a radio
 * group. onCreate finds the views and attaches the change listener first, then builds the adapter
 * and checks the electronic button; that check runs onCheckedChanged, which loads page one. Paging
 * callbacks from the base class request further pages with the same type. onRequestSuccess either
 * replaces or appends rows through showList, depending on currentPage.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListActivity;
import com.elbezo.shareparking.model.InvoiceHistoryModel;
import com.elbezo.shareparking.ui.adapter.InvoiceHistoryAdapter;
import com.elbezo.shareparking.utils.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 开票记录
 */
public class InvoiceHistoryListActivity extends BaseRecyclerListActivity implements RadioGroup.OnCheckedChangeListener {
    private LinearLayout headerLayout;
    private RadioGroup typeGroup;

    private InvoiceHistoryAdapter adapter;

    /**
     * Must run after initViews, because checking the button fires the listener registered there,
     * which makes the first request. The adapter is created before that check so it exists when
     * the response arrives.
     */
    private void initRecyclerView() {
        this.setTitle("开票历史");
        emptyLayout.setImageTipResource(R.mipmap.ic_error_invoice);
        adapter = new InvoiceHistoryAdapter(this);
        setListAdapter(adapter, true);
        RadioButton eInvoice = (RadioButton) this.typeGroup.findViewById(R.id.rb_elec);
        eInvoice.setChecked(true);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, InvoiceHistoryListActivity.class);
    }

    public static Intent createIntentWithType(Context context, int type) {
        Intent intent = new Intent(context, InvoiceHistoryListActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Inflates the header layout directly into headerLayout as its parent, so no separate addView
     * call is needed.
     */
    private void addHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.invoice_history_list_header, headerLayout);
    }

    private void requestData() {
        Map<String, String> map = getRequestParams();

        // the checked radio button's tag holds the invoice type sent to the server
        RadioButton radio = typeGroup.findViewById(typeGroup.getCheckedRadioButtonId());
        map.put("type", radio.getTag().toString());

        sendRequestWithoutTip(ApiEndpoints.invoiceHistoryUrl, map);
    }

    /**
     * Page 1 replaces the adapter's rows, so a type switch or a refresh drops the old ones; later
     * pages append. A null list on page 1 is passed to setNewData as is.
     */
    private void showList(List<InvoiceHistoryModel.InvoiceHistoryInfo> items) {
        if (1 == currentPage) {
            adapter.setNewData(items);
        } else {
            adapter.addData(items);
        }
    }

    private void initViews() {
        headerLayout = findViewById(R.id.layout_title);
        typeGroup = findViewById(R.id.layout_type);
        typeGroup.setOnCheckedChangeListener(this);

        addHeaderView();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        requestData();
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        requestData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.invoice_history_list_layout;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radio = group.findViewById(checkedId);
        // The group passes the newly checked id, and the check skips work if that button is not
        // actually checked. Resetting currentPage to 1 before the request makes showList replace
        // the old type's rows rather than append to them.
        if (radio.isChecked()) {
            emptyLayout.showLoading();
            currentPage = 1;
            totalCount = 0;
            requestData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initRecyclerView();
    }

    @Override
    public void onRequestSuccess(String url, String content, Object... args) {
        super.onRequestSuccess(url, content, args);

        InvoiceHistoryModel model = JsonUtils.fromJson(content, InvoiceHistoryModel.class);
        if (null != model) {
            // A null model, a null list and an empty list all end in the same empty state, which
            // clears the rows and shows the no-records tip.
            if (null == model.list || 0 == model.list.size()) {
                showList(null);
                updateList(0, MODE_EMPTY, "暂无发票记录");
            } else {
                showList(model.list);
                updateList(model.total, MODE_REFRESH, null);
            }
        } else {
            showList(null);
            updateList(0, MODE_EMPTY, "暂无发票记录");
        }
    }
}
