/*
 * Two requests drive this screen, and both go through BaseActivity.sendRequest. Replies come back
 * to onRequestSuccess or onRequestError, which match them by endpoint name. The SMS request starts
 * the resend countdown only once the server has accepted it. The registration request posts the
 * mobile, the code and the MD5 of the password. A registration reply counts as a success only when
 * it parses into a LoginInfo with a token, which LoginUtils saves before the screen closes. The
 * countdown is created in onCreate and cancelled in onDestroy.
 */
package com.elbezo.shareparking.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.LoginInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.Md5Utils;
import com.elbezo.shareparking.utils.SmsCountDownTimer;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.LoginPwdLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up with mobile number, SMS code and password. A new account is signed in at once; opened
 * from the login screen, it returns there as a login without plates, which asks for the first
 * plate.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The flag is stored as an extra, but onRequestSuccess checks only hasExtra("fromLogin"). So
     * an intent from this factory leads to the login-success redirect whether it holds true or
     * false.
     */
    public static Intent newIntent(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("fromLogin", fromLogin);
        return intent;
    }

    private EditText phoneEdit;
    private EditText codeEdit;
    private LoginPwdLayout pwdLayout;
    private TextView codeButton;
    /**
     * Built in onCreate on codeButton, started only from onRequestSuccess for the SMS endpoint,
     * and cancelled in onDestroy.
     */
    private SmsCountDownTimer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forget_pwd_layout);
        setTitle("注册");

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        pwdLayout = (LoginPwdLayout) findViewById(R.id.layout_pwd);
        codeButton = (TextView) findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);
        Button submitButton = (Button) findViewById(R.id.btn);
        submitButton.setText("注册");
        submitButton.setOnClickListener(this);
        countDown = AppHelper.createVerifyCodeTimer(codeButton);
    }

    @Override
    protected void onDestroy() {
        countDown.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_code) {
            sendCode();
        } else if (v.getId() == R.id.btn) {
            register();
        }
    }

    /**
     * LoginUtils.getValidMobile returns empty for input it refuses, and the method then stops
     * without a request. The countdown is not started here, so a failed send leaves the button
     * free for another try.
     */
    private void sendCode() {
        String phone = LoginUtils.getValidMobile(this, phoneEdit);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        sendRequest(ApiEndpoints.smsSignupUrl, params, getString(R.string.code_sending));
    }

    /**
     * Checks run in the order mobile, then SMS code, then password, and the first failure stops
     * the request. Because of the short circuit, checkPassword runs only once a code is present.
     * The request carries the MD5 hash of the password, not the typed text.
     */
    private void register() {
        String phone = LoginUtils.getValidMobile(this, phoneEdit);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String code = LoginUtils.getVerificationCode(this, codeEdit);
        if (TextUtils.isEmpty(code) || !pwdLayout.checkPassword()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("smsCode", code);
        params.put("password", Md5Utils.md5(pwdLayout.getPassword()));
        sendRequest(ApiEndpoints.userRegUrl, params, "注册中...");
    }

    @Override
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        // The base class handles the error first. The endpoint name then picks the form: a toast
        // for a failed code send, a dialog for a failed registration. Each passes formatText a
        // local default text besides message and error.
        super.onRequestError(apiName, code, message, error, args);
        if (ApiEndpoints.smsSignupUrl.equals(apiName)) {
            ToastUtils2.showToast(this, formatText(message, error, getString(R.string.code_send_failed)));
        } else if (ApiEndpoints.userRegUrl.equals(apiName)) {
            DialogHelper.createConfirmDialog(this, "提示", formatText(message, error, "注册失败"), "确定", null, "", null);
        }
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        if (ApiEndpoints.smsSignupUrl.equals(apiName)) {
            ToastUtils2.showToast(this, getString(R.string.code_send_success));
            countDown.start();
        } else if (ApiEndpoints.userRegUrl.equals(apiName)) {
            // A reply without a token is treated like a failure even though the request succeeded,
            // and nothing is saved.
            LoginInfo loginInfo = JsonUtils.parseObject(result, LoginInfo.class);
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.token)) {
                DialogHelper.createConfirmDialog(this, "提示", "注册失败", "确定", null, "", null);
                return;
            }
            // Saved before the redirect and before finish, so the session exists by the time
            // LoginActivity is started.
            LoginUtils.saveLoginInfo(this, loginInfo);
            if (getIntent().hasExtra("fromLogin")) {// opened from the login screen (its flag: whether the login came from the main screen)
                startActivity(LoginActivity.createLoginSuccessIntent(this, false));
            }
            // Runs in both cases, so without the extra the screen simply returns to whatever
            // opened it.
            finish();
        }
    }
}
