/*
 * The click validates the plate (trimmed, upper-cased and non-empty) and the four ETC digits, then
 * posts them with the stored mobile. The plate and digits also ride as extra sendRequest arguments
 * and return as args[0] and args[1] on success. Success posts MessageEvent(14) on the default
 * EventBus and opens ETCAddMaterialActivity with those values and the user id. It then finishes,
 * so going back from the material screen skips this one.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds an ETC card (its last four digits) to a plate for paying temporary parking, then asks
 * for the vehicle's papers.
 */
public class ETCAddActivity extends BaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, ETCAddActivity.class);
    }

    private EditText plateEdit;
    private EditText etcEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etc_add_layout);
        setTitle("添加ETC");
        plateEdit = (EditText) findViewById(R.id.et_plate);
        etcEdit = (EditText) findViewById(R.id.et_etc_card);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Upper-cased, so lower-case letters typed into the plate are sent as capitals. Emptiness
        // is the only other check.
        String plateNo = plateEdit.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(plateNo)) {
            ToastUtils2.showToast(this, "请输入车牌号");
            return;
        }
        String etcNum = etcEdit.getText().toString().trim();
        // Only the length is checked, exactly 4 characters after trimming: 1234 passes, while 123
        // or 12345 are refused.
        if (etcNum.length() != 4) {
            ToastUtils2.showToast(this, "请输入ETC卡号后4位");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("plateNo", plateNo);
        params.put("etcNum", etcNum);
        params.put("mobile", LoginUtils.getMobile(this));
        sendRequest(ApiEndpoints.v3EtcSaveUrl, params, "数据提交中", plateNo, etcNum);
    }

    @Override
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        super.onRequestError(apiName, code, message, error, args);
        // LoginUtils sees the error code first; the toast with the message shows in every case.
        LoginUtils.handleErrorCode(this, code);
        ToastUtils2.showToast(this, formatText(message, error, "添加失败"));
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        ToastUtils2.showToast(this, "添加成功");
        EventBus.getDefault().post(new MessageEvent(14));
        // The args keep the order they were given in onClick: plate first, then the ETC digits.
        startActivity(ETCAddMaterialActivity.newIntent(this, args[0].toString(), args[1].toString(),
                LoginUtils.getUserId(this)));
        finish();
    }
}
