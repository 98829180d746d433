/*
 * Changes the account's mobile number in two requests: a verification SMS to the new number, then
 * the change itself with that number and the code. The countdown timer is created in initData and
 * started only after the SMS request succeeds. On a successful change the new number is saved
 * locally and MainActivity is started with launch value 20.
 */
package com.elbezo.shareparking.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.SmsCountDownTimer;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 更换手机号
 */
public class AlterPhoneActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, AlterPhoneActivity.class);
    }

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView codeButton;

    private SmsCountDownTimer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_phone_layout);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // countDown is created in initData during onCreate, so this relies on onCreate having
        // finished.
        countDown.cancel();
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.btn).setOnClickListener(this);
        codeButton = (TextView) findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
    }

    private void initData() {
        setTitle("更改手机号");

        countDown = AppHelper.createVerifyCodeTimer(codeButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                submitChange();
                break;
            case R.id.btn_code:
                sendCode();
                break;
        }
    }

    private void submitChange() {
        String mobile = LoginUtils.getValidMobile(this, phoneEdit);

        String code = LoginUtils.getVerificationCode(this, codeEdit);

        // Both fields are read before either is checked, and the request is sent only when both
        // are non-empty.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("smsCode", code);
        // The mobile is passed as extra data so onRequestSuccess can save the exact number that
        // was submitted.
        sendRequest(ApiEndpoints.userMobileChangeUrl, params, "更换手机号中...", mobile);
    }

    private void sendCode() {
        String mobile = LoginUtils.getValidMobile(this, phoneEdit);
        if (TextUtils.isEmpty(mobile)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // This request is sent without its own tip, and a progress dialog is then shown separately
        // and stored in the inherited progressDialog field.
        sendRequestWithoutTip(ApiEndpoints.smsMobileChangeUrl, params);
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.code_sending));
    }

    @Override
    public void onRequestError(String url, int statusCode, String content, String message, Object... extraData) {
        super.onRequestError(url, statusCode, content, message, extraData);
        if (ApiEndpoints.smsMobileChangeUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(content, message, getString(R.string.code_send_failed)));
        } else if (ApiEndpoints.userMobileChangeUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(content, message, "更换手机号失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... extraData) {
        super.onRequestSuccess(url, response, extraData);
        if (ApiEndpoints.smsMobileChangeUrl.equals(url)) {
            ToastUtils2.showToast(this, getString(R.string.code_send_success));
            countDown.start();

            // A non-empty response body is written into the code field as the verification code.
            if (!TextUtils.isEmpty(response)) {
                codeEdit.setText(response);
            }
        } else if (ApiEndpoints.userMobileChangeUrl.equals(url)) {
            ToastUtils2.showToast(this, "更换手机号成功");

            // An empty string and the submitted mobile from extraData[0] are passed to
            // saveMobileAndToken.
            LoginUtils.saveMobileAndToken(this, "", extraData[0].toString());

            startActivity(MainActivity.newIntentWithLaunch(this, 20));
        }
    }
}
