/*
 * Three rows each launch another screen from onClick, and nothing is returned to this one. The
 * mobile number is read from LoginUtils in onResume rather than in onCreate. That way, when the
 * user comes back from AlterPhoneActivity, the row already shows whatever number is now stored.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.login.AlterPhoneActivity;
import com.elbezo.shareparking.ui.login.ForgetPwdActivity;
import com.elbezo.shareparking.utils.LoginUtils;

/**
 * The signed-in account: its mobile number, and the ways to change it, to reset the password and
 * to close the account (the cancellation instructions page, whose "android" bridge opens
 * LogoutVerifyActivity).
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountSecurityActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_account_security_layout);
        setTitle("账户与安全");
        findViewById(R.id.layout_phone).setOnClickListener(this);
        findViewById(R.id.layout_password).setOnClickListener(this);
        findViewById(R.id.layout_logout).setOnClickListener(this);
    }

    /**
     * Runs on the first show and on every return to this screen, so the phone row is refreshed
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tv_phone)).setText(LoginUtils.getMobile(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_phone) {
            startActivity(AlterPhoneActivity.createIntent(this));
        } else if (v.getId() == R.id.layout_password) {
            // Changing the password reuses ForgetPwdActivity, pre-filled with the mobile saved for
            // the signed-in account.
            startActivity(ForgetPwdActivity.createIntent(this, LoginUtils.getMobile(this)));
        } else if (v.getId() == R.id.layout_logout) {
            // The page URL and its title are passed to WebActivity; no result is awaited here.
            startActivity(WebActivity.createIntent(this, ApiEndpoints.appAccountCancellationPageUrl, "账户注销"));
        }
    }
}
