/*
 * Lists orders that can still be invoiced, grouped under month headers, and lets the user tick
 * single orders or select all before moving on to the submit screen. The type extra picks the
 * source: 0 loads recharge records keyed by transactionId, and any other value loads parking
 * orders keyed by tradeNo. Selection lives in the adapter, and updateTotal mirrors it into four
 * places: the total text, the tag on totalText that carries the chosen keys, the select-all box
 * and the next button. A successful submit returns here and reloads page one with the selection
 * cleared.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.InvoiceOrderList;
import com.elbezo.shareparking.ui.TextActivity;
import com.elbezo.shareparking.ui.adapter.InvoiceOrderAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.recyclerView.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开始发票
 */

public class InvoiceOrderActivity extends old_BaseRecyclerListActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_SUBMIT = 11;

    private View chooseLayout;
    private CheckBox totalCheckBox;
    private TextView totalText;
    private Button nextButton;

    private int invoiceType;
    /**
     * Sum for all orders as reported by the server. Selecting all shows this value instead of
     * adding up the loaded rows, and updateTotal compares against it to decide whether the
     * select-all box stays ticked.
     */
    private long totalAmount;
    private InvoiceOrderAdapter adapter;

    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, InvoiceOrderActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Marks every loaded row with the box's state and, when ticking, collects the rows under the
     * same key the type uses elsewhere. Ticking shows the server-wide total and sets the tag to an
     * empty string through checkAll. Unticking zeroes the total and passes an empty map.
     */
    private void selectAll(View v) {
        CheckBox box = (CheckBox) v;
        HashMap<String, InvoiceOrderList.Order> ids = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.getItems().get(i).checked = box.isChecked();
            InvoiceOrderList.Order order = adapter.getItems().get(i);
            if (box.isChecked()) {
                ids.put(0 == invoiceType ? String.valueOf(order.transactionId) : order.tradeNo, order);
            }
        }
        if (box.isChecked()) {
            updateTotal(totalAmount, null, true);
            adapter.setCheckedState(true, ids);
        } else {
            updateTotal(0, null, false);
            adapter.setCheckedState(false, ids);
        }

        adapter.notifyDataSetChanged();
    }

    private void requestData() {
        Map<String, String> map = getRequestParams();
        String url = (0 == invoiceType) ? ApiEndpoints.rechargeInvoiceUrl : ApiEndpoints.v3UserInvoiceOrderListUrl;
        sendRequestWithoutTip(url, map);
    }

    /**
     * Each label is the month number followed by 月, prefixed by the year and 年 only when the order
     * is from a different year than now; an order from March of this year gets "3月". The headerId
     * is the label's hash, so rows with equal labels share a headerId.
     */
    private void showOrders(List<InvoiceOrderList.Order> items) {
        int count = (null == items) ? 0 : items.size();
        for (int i = 0; i < count; i++) {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);

            calendar.setTime(new Date(items.get(i).createdDate));
            String ym = calendar.get(Calendar.MONTH) + 1 + "月";
            if (currentYear != calendar.get(Calendar.YEAR)) {
                ym = calendar.get(Calendar.YEAR) + "年" + ym;
            }
            items.get(i).headerId = ym.hashCode();
            items.get(i).dateYM = ym;
        }
        // A first-page load resets the selection unless select-all is on, in which case the ticks
        // and tag stay as selectAll left them.
        if (1 == currentPage) {
            adapter.replaceItems(items);
            if (!totalCheckBox.isChecked()) {
                updateTotal(0, null, false);
                adapter.setCheckedState(false, null);
            }
        } else {
            adapter.addItems(items);
        }
    }

    /**
     * With checkAll false, the tag becomes the key list's toString, such as "[12, 34]". The
     * select-all box is ticked only when totalCount orders are chosen and their sum matches
     * totalAmount. Next is enabled only for a positive amount, so a zero total blocks submitting.
     */
    private void updateTotal(long amount, List<String> tagObject, boolean checkAll) {
        totalText.setText(Html.fromHtml(getString(R.string.invoice_choose_text,
                AppHelper.formatYuan(amount))));

        String text = "";
        if (checkAll) {
            totalText.setTag("");
        } else {
            totalText.setTag(null != tagObject ? tagObject.toString() : text);
            totalCheckBox.setChecked(null != tagObject && totalCount == tagObject.size()
                    && totalAmount == amount);
        }

        if (amount > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    private void setupViews() {
        // Defaults to 1, so a missing extra loads parking orders.
        invoiceType = getIntent().getIntExtra("type", 1);

        if (0 == invoiceType) {
            setTitle("按购买金额开票");
        } else {
            setTitle("按停车费用开票");
        }
        emptyLayout.setImageTipResource(R.mipmap.ic_error_invoice);
        adapter = new InvoiceOrderAdapter(this, invoiceType);
        setListAdapter2(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        // Needs initViews to have run first, since it writes to totalText, totalCheckBox and
        // nextButton.
        updateTotal(0, null, false);

        refreshList();
    }

    private void initViews() {
        findViewById(R.id.tv_introduce).setOnClickListener(this);
        findViewById(R.id.tv_history).setOnClickListener(this);

        chooseLayout = findViewById(R.id.layout_choose);
        // Stays invisible until a response with at least one order arrives.
        chooseLayout.setVisibility(View.INVISIBLE);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);

        totalCheckBox = findViewById(R.id.cb_total);
        totalText = findViewById(R.id.tv_total);
        totalText.setTag("");
        totalCheckBox.setOnClickListener(this);
    }

    @Override
    public void showLoadingFooter() {
        super.showLoadingFooter();
        requestData();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        requestData();
    }

    /**
     * Rebuilds the total from the adapter's checked orders on every call: keys go into the tag
     * list and amounts are summed, so orders of 300 and 200 give 500, which is passed to
     * updateTotal. The local totalAmount shadows the field, which this method leaves unchanged.
     */
    public void updateSelection() {
        List<String> items = new ArrayList<>();
        HashMap<String, InvoiceOrderList.Order> tmp = adapter.getCheckedOrders();
        long totalAmount = 0;
        for (Map.Entry<String, InvoiceOrderList.Order> entry: tmp.entrySet()) {
            String key = entry.getKey();
            InvoiceOrderList.Order order = entry.getValue();

            items.add(key);
            totalAmount += order.amount;
        }

        updateTotal(totalAmount, items, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }

        // A successful submit reloads the list so already-invoiced orders disappear; their
        // selection, select-all included, goes with them.
        if (REQUEST_CODE_SUBMIT == requestCode) {
            totalCheckBox.setChecked(false);
            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_next:
                startActivityForResult(InvoiceSubmitActivity.newIntentWithTransactions(this, invoiceType,
                        totalText.getTag().toString().replaceAll(" ", "")), REQUEST_CODE_SUBMIT);
                break;
            case R.id.cb_total:
                selectAll(v);
                break;
            case R.id.tv_history:
                startActivity(InvoiceHistoryListActivity.createIntentWithType(this, invoiceType));
                break;
            case R.id.tv_introduce:
                startActivity(TextActivity.createFormatIntent(
                        this, "发票说明", getString(R.string.invoice_introduce), false));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_order_layout);
        initViews();
        setupViews();
    }

    @Override
    public void onRequestError(String url, int errorType, String errorMsg,
                               String errorDetail, Object... args) {
        super.onRequestError(url, errorType, errorMsg, errorDetail, args);
        // Mirrors showOrders: a failed first-page load clears the total and the selection unless
        // select-all is on.
        if (currentPage == 1 && !totalCheckBox.isChecked()) {
            updateTotal(0, null, false);
            adapter.setCheckedState(false, null);
        }
    }

    @Override
    public void onRequestSuccess(String url, String content, Object... args) {
        super.onRequestSuccess(url, content, args);
        // Only the two order-list URLs are handled. The totalAmount field is updated before
        // showOrders, so a later select-all uses the new sum.
        if (ApiEndpoints.rechargeInvoiceUrl.equals(url)
                || ApiEndpoints.v3UserInvoiceOrderListUrl.equals(url)) {
            InvoiceOrderList list = JsonUtils.fromJson(content, InvoiceOrderList.class);
            if (null != list) {
                if (null == list.list || 0 == list.list.size()) {
                    showOrders(null);
                    updateList(0, MODE_EMPTY, "暂无数据");
                } else {
                    totalAmount = list.totalAmount;
                    chooseLayout.setVisibility(View.VISIBLE);
                    showOrders(list.list);
                    updateList(list.total, MODE_REFRESH, null);
                }
            } else {
                showOrders(null);
                updateList(0, MODE_EMPTY, "暂无数据");
            }
        }
    }
}
