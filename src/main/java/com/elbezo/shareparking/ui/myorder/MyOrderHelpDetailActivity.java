/*
 * Second step of an order appeal: it shows the chosen reason's content, takes extra text from the
 * user and submits both. The intent carries the trade number and a serialized SelfHelpOption,
 * which initData reads and writes into the views. initViews must run first, since it finds those
 * views and sets the input filters. The button calls submitAppeal, whose reply toasts either a
 * failure or a success; success also starts the rent order detail screen.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.SelfHelpOption;
import com.elbezo.shareparking.utils.EmojiFilter;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单申诉
 *
 */
public class MyOrderHelpDetailActivity extends BaseActivity implements View.OnClickListener {

    private String tradeNo;
    private SelfHelpOption option;

    private EditText etAdditions;

    private TextView tvHelpTitle;

    public static Intent createIntent(Context context, String tradeNo, SelfHelpOption option) {
        Intent intent = new Intent(context, MyOrderHelpDetailActivity.class);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("SelfHelpOption", option);
        return intent;
    }

    /**
     * The trimmed text is sent even if empty; rId is the option id turned into a decimal string by
     * concatenation, so an id of 7 becomes "7".
     */
    private void submitAppeal() {
        String additions = etAdditions.getText().toString().trim();
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("tradeNo", tradeNo);
        payload.put("rId", "" + option.id);
        payload.put("additions", additions);
        // Unlike the silent requests used elsewhere, this shows the given progress text while the
        // request runs.
        sendRequest(ApiEndpoints.v3OrderAppealUrl, payload, "数据提交中...");
    }

    private void initData() {
        Intent intent = getIntent();
        tradeNo = intent.getStringExtra("tradeNo");

        option = (SelfHelpOption) intent.getSerializableExtra("SelfHelpOption");
        // The title falls back to fixed appeal text when no option was passed, otherwise it is the
        // option's title.
        setTitle(option == null ? "订单申诉" : option.title);
        tvHelpTitle.setText(option.content);
        // The input hint is replaced only when the option has a non-empty alert; otherwise the
        // layout's hint stays.
        if (!TextUtils.isEmpty(option.alert)) {
            etAdditions.setHint(option.alert);
        }
    }

    private void initViews() {
        findViewById(R.id.btn).setOnClickListener(this);
        etAdditions = (EditText) findViewById(R.id.et);
        tvHelpTitle = (TextView) findViewById(R.id.tv_help_title);

        // Android runs the filters in array order, so invalid characters and then emoji are
        // removed before the 200-character cap is applied to what remains.
        InputFilter[] filter = new InputFilter[3];
        filter[0] = new InvalidCharFilter();
        filter[1] = new EmojiFilter();
        filter[2] = new InputFilter.LengthFilter(200);
        etAdditions.setFilters(filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                submitAppeal();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_help_detail_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String tag, int statusCode,
                               String responseString, String errorMessage, Object... params) {
        super.onRequestError(tag, statusCode, responseString, errorMessage, params);
        if (ApiEndpoints.v3OrderAppealUrl.equals(tag)) {
            ToastUtils2.showToast(this, formatText(responseString, errorMessage, "提交失败"));
        }
    }

    @Override
    public void onRequestSuccess(String tag, String jsonString, Object... params) {
        super.onRequestSuccess(tag, jsonString, params);
        if (ApiEndpoints.v3OrderAppealUrl.equals(tag)) {
            ToastUtils2.showToast(this, "提交成功，请耐心等待处理结果");
            // This screen is not finished; the rent order detail screen is started on top of it.
            startActivity(MyOrderDetailRentActivity.buildDefaultIntent(this));
        }
    }
}
