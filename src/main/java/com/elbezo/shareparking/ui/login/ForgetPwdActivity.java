/*
 * Resets the password with an SMS code and then finishes the login on the same screen. The flow
 * is: send a code, submit the mobile, code and MD5-hashed new password, store the returned login
 * info, then fetch the user's plates. The plate result decides the hasPlate flag sent back to
 * LoginActivity, which may then open the add-plate screen.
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
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.Md5Utils;
import com.elbezo.shareparking.utils.SmsCountDownTimer;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.LoginPwdLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The mobile is carried in the "phone" extra and copied into the phone field by initData.
     */
    public static Intent createIntent(Context context, String mobile) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra("phone", mobile);
        return intent;
    }

    private EditText phoneEdit;
    private EditText codeEdit;
    private LoginPwdLayout pwdLayout;
    private TextView codeButton;
    private Button submitButton;

    private SmsCountDownTimer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forget_pwd_layout);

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
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        pwdLayout = (LoginPwdLayout) findViewById(R.id.layout_pwd);
        codeButton = (TextView) findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn);
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        setTitle("忘记密码");
        countDown = AppHelper.createVerifyCodeTimer(codeButton);

        String mobile = getIntent().getStringExtra("phone");
        phoneEdit.setText(mobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                submitReset();
                break;
            case R.id.btn_code:
                sendCode();
                break;
        }
    }

    private void submitReset() {
        // The checks run in order (phone, code, password), and the method stops at the first one
        // that fails.
        String phone = LoginUtils.getValidMobile(this, phoneEdit);
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        String code = LoginUtils.getVerificationCode(this, codeEdit);
        if (TextUtils.isEmpty(code)) {
            return;
        }

        String password = pwdLayout.getPassword();
        if (!pwdLayout.checkPassword()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("smsCode", code);
        // Only the MD5 hash of the new password is sent.
        params.put("password", Md5Utils.md5(password));

        sendRequest(ApiEndpoints.userPasswdUrl, params, "登录中...");
    }

    private void sendCode() {
        String phone = LoginUtils.getValidMobile(this, phoneEdit);
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        sendRequest(ApiEndpoints.smsPasswdUrl, params, getString(R.string.code_sending));
    }

    private void fetchUserData() {
        sendRequest(ApiEndpoints.v3UserPlateUrl, null, "获取用户数据中...");
    }

    @Override
    public void onRequestError(String url, int statusCode, String content, String message, Object... extraData) {
        super.onRequestError(url, statusCode, content, message, extraData);
        if (ApiEndpoints.smsPasswdUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(content, message, getString(R.string.code_send_failed)));
        } else if (ApiEndpoints.userPasswdUrl.equals(url)) {
            // The reset request doubles as a login, so its failure is shown as a login failure in
            // a confirm dialog.
            DialogHelper.createConfirmDialog(this, "提示", formatText(content, message, "登录失败"),  "确定", null, "", null);
        } else if (ApiEndpoints.v3UserPlateUrl.equals(url)) {
            // If the plate request fails, the login is treated as successful with hasPlate true,
            // so no add-plate screen is opened.
            startActivity(LoginActivity.createLoginSuccessIntent(this, true));
            finish();
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... extraData) {
        super.onRequestSuccess(url, response, extraData);
        if (ApiEndpoints.smsPasswdUrl.equals(url)) {
            ToastUtils2.showToast(this, getString(R.string.code_send_success));
            countDown.start();

            // A non-empty response body is written into the code field as the verification code.
            if (!TextUtils.isEmpty(response)) {
                codeEdit.setText(response);
            }
        } else if (ApiEndpoints.userPasswdUrl.equals(url)) {
            LoginInfo loginInfo = JsonUtils.parseObject(response, LoginInfo.class);
            // A response without a token counts as failure and stops the flow before anything is
            // saved.
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.token)) {
                DialogHelper.createConfirmDialog(this, "提示", "登录失败", "确定", null, "", null);
                return;
            }
            LoginUtils.saveLoginInfo(this, loginInfo);

            // The plate list is fetched only after the login info is saved.
            fetchUserData();
        } else if (ApiEndpoints.v3UserPlateUrl.equals(url)) {
            List<PlateInfo> plates = JsonUtils.parseList(response, PlateInfo.class);
            // hasPlate is true only for a non-null, non-empty list; false makes LoginActivity open
            // the add-plate screen before it finishes.
            startActivity(LoginActivity.createLoginSuccessIntent(this, plates != null && plates.size() > 0));

            finish();
        }
    }


}
