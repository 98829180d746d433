/*
 * Shows the historical amount that can still be invoiced and lets the user go on to
 * InvoiceSubmitActivity. The amount is fetched from the invoice-init endpoint at start and again
 * whenever the submit screen returns RESULT_OK. The next button is enabled only after a response
 * with a positive amount.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.InvoiceInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;

public class InvoiceHistoryActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_INVOICE = 11;

    /**
     * Latest parsed response, passed to InvoiceSubmitActivity. It is null until the first
     * successful load.
     */
    private InvoiceInfo invoiceInfo;

    private Button nextButton;
    private TextView amountText, totalText;

    public static Intent newIntent(Context context) {
        return new Intent(context, InvoiceHistoryActivity.class);
    }

    private void loadInvoiceAmount() {
        HashMap<String, String> params = new HashMap<>();
        // The request carries no parameters.
        sendRequest(ApiEndpoints.invoiceInitUrl, params, "数据加载中");
    }

    private void showInvoiceInfo(InvoiceInfo info) {
        invoiceInfo = info;

        // Nothing here turns the button off again, so after one positive amount it stays enabled
        // through later reloads.
        if (info.amount > 0) {
            nextButton.setEnabled(true);
        }
        amountText.setText(AppHelper.formatYuan(info.amount));
        // The string resource is filled with the formatted amount and rendered as HTML.
        totalText.setText(Html.fromHtml(getString(R.string.invoice_choose_text, AppHelper.formatYuan(info.amount))));
    }

    private void initData() {
        setTitle("历史可开金额");
        loadInvoiceAmount();
    }

    private void initViews() {
        totalText = findViewById(R.id.tv_total);
        amountText = findViewById(R.id.tv_amount);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // Starting disabled means a click cannot happen before invoiceInfo has been set.
        nextButton.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) return;
        if (REQUEST_INVOICE == requestCode) {
            // Reloads so the amount reflects what was just submitted.
            loadInvoiceAmount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Type 2 is passed along with the current response.
                startActivityForResult(InvoiceSubmitActivity.newIntentWithInvoice(
                        this, 2, invoiceInfo), REQUEST_INVOICE
                );
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_history_layout);
        // Views are looked up before the request is sent, so the response handler finds them set.
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int code, String param, String subcode, Object... extraData) {
        super.onRequestError(url, code, param, subcode, extraData);
        if (ApiEndpoints.invoiceInitUrl.equals(url)) {
            ToastUtils2.showToast(this, "获取数据失败");
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... extraData) {
        super.onRequestSuccess(url, result, extraData);
        if (ApiEndpoints.invoiceInitUrl.equals(url)) {
            InvoiceInfo info = JsonUtils.fromJson(result, InvoiceInfo.class);
            if (info != null) {
                showInvoiceInfo(info);
            } else {
                ToastUtils2.showToast(this, "获取数据失败");
            }
        }
    }
}
