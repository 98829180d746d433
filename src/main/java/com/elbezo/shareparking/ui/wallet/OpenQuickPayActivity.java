/*
 * Shows whether Alipay quick pay is signed and lets the user open the signing screen. On creation
 * it wires the single clickable row and queries the agreement endpoint without a progress tip.
 * onRequestSuccess turns the reply into one of two status labels through setOpenedState. Tapping
 * the row starts AlipayOperationActivity for a result. An OK result first applies the returned
 * "hasSign" flag, then queries the server again so the label ends on the server's answer. The
 * label's text is the only record of the opened state, and isOpened reads it back.
 */
package com.elbezo.shareparking.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.AlipayHelper;

public class OpenQuickPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only results that come back with this code change the status label.
     */
    private static final int alipayRequestCode = 11;

    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, OpenQuickPayActivity.class);
    }

    private TextView alipayStatusView;

    private void requestSignStatus() {
        String url = ApiEndpoints.alipayQueryAgreementUrl;
        sendRequestWithoutTip(url, null);
    }

    /**
     * The state is read back from the label, so it is true only while the last write was
     * setOpenedState(true); before any write it depends on whatever text the layout gives.
     */
    private boolean isOpened() {
        if ("已开通".equals(alipayStatusView.getText().toString()))
            return true;
        else
            return false;
    }

    private void refreshSignStatus() {
        requestSignStatus();
    }

    /**
     * These two strings are exactly what isOpened compares against, so a change to the opened text
     * here must also be made there.
     */
    private void setOpenedState(boolean opened) {
        if (opened) {
            alipayStatusView.setText("已开通");
        } else {
            alipayStatusView.setText("立即开通");
        }
    }

    private void initViews() {
        setTitle("快捷支付");
        findViewById(R.id.layout_alipay).setOnClickListener(this);

        alipayStatusView = (TextView) findViewById(R.id.tv_alipay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            if (alipayRequestCode == requestCode) {
                // The current label is the fallback, so a result without "hasSign" leaves the
                // state as it was; the query that follows then overwrites it with the server's
                // answer.
                setOpenedState(data.getBooleanExtra("hasSign", isOpened()));
                requestSignStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_alipay:
                startActivityForResult(AlipayOperationActivity.newIntent(this), alipayRequestCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_open_layout);

        initViews();
        refreshSignStatus();
    }

    @Override
    public void onRequestSuccess(String api, String response, Object... o) {
        super.onRequestSuccess(api, response, o);

        // Replies from other endpoints are handled only by the base class.
        if (ApiEndpoints.alipayQueryAgreementUrl.equals(api)) {
            // Signed only when the "hasSign" field itself carries the value 1.
            if (AlipayHelper.hasSign(response, 1))
                setOpenedState(true);
            else
                setOpenedState(false);
        }
    }
}
