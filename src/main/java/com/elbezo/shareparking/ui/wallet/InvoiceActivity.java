/*
 * Entry screen for invoices. Its three rows open InvoiceOrderActivity with type 1 or 0, or open
 * InvoiceHistoryActivity.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, InvoiceActivity.class);
    }

    private void initTitle() {
        setTitle("开发票");
    }

    /**
     * Must run after setContentView, since the ids belong to invoice_layout.
     */
    private void initViews() {
        findViewById(R.id.tv_order).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.tv_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order:
                // The order row passes 1 and the recharge row passes 0. InvoiceOrderActivity
                // receives that value.
                startActivity(InvoiceOrderActivity.createIntent(this, 1));
                break;
            case R.id.tv_recharge:
                startActivity(InvoiceOrderActivity.createIntent(this, 0));
                break;
            case R.id.tv_history:
                startActivity(InvoiceHistoryActivity.newIntent(this));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_layout);
        initViews();
        initTitle();
    }
}
