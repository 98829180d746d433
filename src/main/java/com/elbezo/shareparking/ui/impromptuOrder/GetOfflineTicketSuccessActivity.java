/*
 * Shows the result of a claimed offline ticket from the GetTicketInfo passed in the intent extra,
 * and offers going home or opening the order for its trade number. Both buttons finish this screen
 * after navigating.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.GetTicketInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.utils.ToastUtils2;

public class GetOfflineTicketSuccessActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvPlate;
    private TextView tvTicket;
    private TextView tvExpired;
    private TextView tvParkName;
    private GetTicketInfo ticketInfo;

    public static Intent newIntent(Context context, GetTicketInfo info) {
        Intent intent = new Intent(context,
                GetOfflineTicketSuccessActivity.class);
        intent.putExtra("data", info);
        return intent;
    }

    private void initData() {
        setTitle("领取停车票");
        // With no extra, the fields stay empty and the use button later falls to its failure
        // toast.
        ticketInfo = (GetTicketInfo) getIntent().getSerializableExtra("data");
        if (ticketInfo == null)
            return;

        tvPlate.setText(ticketInfo.plateNo);
        tvTicket.setText(ticketInfo.couponName);
        tvExpired.setText(ticketInfo.effectiveDate);
        tvParkName.setText(ticketInfo.parkName);
    }

    private void initViews() {
        tvPlate = (TextView) findViewById(R.id.tv_plate);
        tvTicket = (TextView) findViewById(R.id.tv_ticket);
        tvExpired = (TextView) findViewById(R.id.tv_expired);
        tvParkName = (TextView) findViewById(R.id.tv_park);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_use).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_home:
            startActivity(MainActivity.newIntent(this));
            finish();
            break;
        case R.id.btn_use:
            // Opening the order needs a non-empty trade number; otherwise a toast is shown and the
            // screen stays open.
            if (ticketInfo != null
                    && !TextUtils.isEmpty(ticketInfo.tradeNo)) {
                startActivity(OrderDetailActivity.newIntent(this,
                        ticketInfo.tradeNo));
                finish();
            } else {
                ToastUtils2.showToast(this, "获取数据失败");
            }

            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_offline_ticket_success_layout);
        // Views are looked up first because initData writes the ticket fields into them.
        initViews();
        initData();
    }
}
