/*
 * Sends a single request. The submit button validates the password through
 * LoginPwdLayout.checkPassword and sends its MD5 hash to the add-password endpoint. The screen
 * closes only on success, so after a failure the user stays here with a toast and can submit
 * again.
 */
package com.elbezo.shareparking.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.Md5Utils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.LoginPwdLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a password for an account that signed in by SMS code and has none yet.
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, SetPwdActivity.class);
    }

    private LoginPwdLayout pwdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_set_pwd_layout);
        setTitle("设置密码");
        pwdLayout = (LoginPwdLayout) findViewById(R.id.layout_pwd);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This listener is attached only to the submit button. An invalid password stops here
        // without any request.
        if (!pwdLayout.checkPassword()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("password", Md5Utils.md5(pwdLayout.getPassword()));
        sendRequest(ApiEndpoints.userAddPasswordUrl, params, "提交中...");
    }

    @Override
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        super.onRequestError(apiName, code, message, error, args);
        // No endpoint check is needed because this screen sends only one request.
        ToastUtils2.showToast(this, formatText(message, error, "设置密码失败"));
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        ToastUtils2.showToast(this, "密码设置成功");
        // The screen closes only after the server confirms the password, following the toast.
        finish();
    }
}
