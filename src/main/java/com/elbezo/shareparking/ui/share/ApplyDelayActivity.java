/*
 * Extends a shared space's expiry. The screen shows the current expiry from the launch extras and
 * lets the user pick a new date from tomorrow on. It posts the space id with the new end time and
 * finishes with RESULT_OK when the server accepts it.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.views.wheel.BaseWheelDialog;
import com.elbezo.shareparking.views.wheel.DateWheelDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApplyDelayActivity extends BaseActivity implements View.OnClickListener {

    private View expiredLayout;
    private TextView expiredText;

    private DateWheelDialog dateDialog;

    private long spaceId;

    /**
     * expired is the current expiry string shown on the screen; id is sent as the space id.
     */
    public static Intent createIntent(Context context, long id, String expired) {
        Intent intent = new Intent(context, ApplyDelayActivity.class);
        intent.putExtra("spaceId", id);
        intent.putExtra("expired", expired);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_apply_delay_layout);

        initViews();
        initView();
    }

    private void initViews() {
        expiredText = (TextView) findViewById(R.id.tv_expired);
        expiredLayout = findViewById(R.id.layout_expired);

        expiredLayout.setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    private void initView() {
        setTitle("车位延期");

        // A missing spaceId extra gives 0, which is still sent.
        spaceId = this.getIntent().getLongExtra("spaceId", 0L);
        String expired = getIntent().getStringExtra("expired");
        // show only the date part of the expiry time
        if (!TextUtils.isEmpty(expired) && expired.length() > 10) {
            // The first 10 characters are the yyyy-MM-dd part of a longer date-time; values of 10
            // characters or fewer, or empty ones, are shown as they are.
            expiredText.setText(expired.substring(0, 10));
        } else {
            expiredText.setText(expired);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        String tomorrow = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
        // The picker starts at tomorrow in the same yyyy-MM-dd form the label uses.
        dateDialog = new DateWheelDialog(this, tomorrow, null, null);
        dateDialog.setOnDialogClickListener(new BaseWheelDialog.OnDialogClickListener() {
            @Override
            public void onSure(Dialog dialog, String value) {
                expiredText.setText(value);
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_expired:
                dateDialog.show();
                break;
            case R.id.btn:
                submitDelay();
                break;
        }
    }

    private void submitDelay() {
        // The date is extended to the last second of that day before parsing, so the new expiry
        // covers the whole chosen day.
        String expired = expiredText.getText().toString() + " 23:59:59";
        Date date = DateTimeUtils.parseDateTime(expired);
        // If the text does not parse, nothing is sent and no message is shown.
        if (null == date) return;

        Map<String, String> params = new HashMap<>();
        params.put("id", spaceId + "");
        // time is sent as epoch milliseconds.
        params.put("time", date.getTime() + "");

        sendRequest(ApiEndpoints.spacePostponedUrl, params, "延期中...");
    }

    @Override
    public void onRequestError(String url, int code, String message, String data, Object... obj) {
        super.onRequestError(url, code, message, data, obj);
        if (ApiEndpoints.spacePostponedUrl.equals(url)) {
            // The toast text comes from AppHelper.firstNotEmpty over the server message, data and
            // a fixed fallback.
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(message, data, "申请失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... obj) {
        super.onRequestSuccess(url, result, obj);
        if (ApiEndpoints.spacePostponedUrl.equals(url)) {
            ToastUtils2.showToast(this, "申请成功");
            // RESULT_OK tells the caller the expiry changed.
            setResult(RESULT_OK);
            finish();
        }
    }
}
