/*
 * Runs the SMS check that must pass before an account is deactivated. Tapping the get-code view
 * posts the stored mobile number to the SMS endpoint. On success a countdown starts on that view,
 * and any non-empty reply body is put into the code field. The submit button is enabled only while
 * the field holds a valid code, and submitting posts the code and mobile to the check endpoint. A
 * parsed check reply opens a dialog with the order, cash, gift and space counts; its confirm opens
 * LogoutSureActivity and its cancel closes this screen.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.LogoutVerifyInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.SmsCountDownTimer;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

public class LogoutVerifyActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_tip) TextView tvTip;
    @BindView(R.id.et) EditText et;
    @BindView(R.id.tv_get_code) TextView tvGetCode;
    @BindView(R.id.btn) Button btn;

    /**
     * Created in initViews from the get-code view and cancelled in onDestroy, so it must be
     * assigned before the activity can be destroyed.
     */
    private SmsCountDownTimer smsCountDown;

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            // Runs after every edit, including the setText in onRequestSuccess, so a code filled
            // in from the SMS reply enables the button without any typing.
            btn.setEnabled(LoginUtils.isValidCode(content));
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, LogoutVerifyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_verify_layout);

        initViews();
    }

    private void sendVerifyCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", LoginUtils.getMobile(this));
        String tips = getResources().getString(R.string.code_sending);
        sendRequest(ApiEndpoints.smsAccountDeactivateUrl, params, tips);
    }

    private void submitVerifyCode() {
        String code = et.getText().toString();
        // Guards the case where the button is reached with an empty field; no request is sent
        // then.
        if (TextUtils.isEmpty(code)) {
            ToastUtils2.showToast(this, "请输入验证码");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("smsCode", code);
        params.put("mobile", LoginUtils.getMobile(this));
        sendRequest(ApiEndpoints.v3AccountDeactivateCheckUrl, params, "验证中");
    }

    @Override
    @OnClick({R.id.btn, R.id.tv_get_code})
    public void onClick(View v) {
        // Reached through the Butter Knife binding, which forwards taps on both views here.
        switch (v.getId()) {
            case R.id.tv_get_code:
                sendVerifyCode();
                break;
            case R.id.btn:
                submitVerifyCode();
                break;
        }
    }

    /**
     * Both endpoints' replies are handled here: the check reply is parsed into LogoutVerifyInfo,
     * and the SMS reply starts the countdown.
     */
    @Override
    public void onRequestSuccess(String interfaceName, String result, Object... objects) {
        super.onRequestSuccess(interfaceName, result, objects);
        if (ApiEndpoints.v3AccountDeactivateCheckUrl.equals(interfaceName)) {
            LogoutVerifyInfo info = JsonUtils.fromJson(result, LogoutVerifyInfo.class);
            showVerifyResult(info);
        } else if (ApiEndpoints.smsAccountDeactivateUrl.equals(interfaceName)) {
            // The countdown starts only once the server accepts the SMS request, not at the moment
            // of the tap.
            smsCountDown.start();
            ToastUtils2.showToast(this, getResources().getString(R.string.code_send_success));
            if (!TextUtils.isEmpty(result)) {
                et.setText(result);
            }
        }
    }

    @Override
    public void onRequestError(String interfaceName, int error, String errorMessage, String result, Object... objects) {
        super.onRequestError(interfaceName, error, errorMessage, result, objects);
        if (ApiEndpoints.v3AccountDeactivateCheckUrl.equals(interfaceName)) {
            // Shows the first non-empty value of the server message, the raw reply and the fixed
            // fallback, in that order, as a single-button dialog.
            String msg = AppHelper.firstNotEmpty(errorMessage, result, "验证失败");
            DialogHelper.createConfirmDialog(this, "提示", msg, "确定", null, "", null);
        } else if (ApiEndpoints.smsAccountDeactivateUrl.equals(interfaceName)) {
            // SMS failures use a toast instead of a dialog, and formatText gets the same three
            // candidates in the same order.
            ToastUtils2.showToast(this, formatText(errorMessage, result, "获取短信验证码失败"));
        }
    }

    private void showVerifyResult(LogoutVerifyInfo info) {
        // A null from JsonUtils.fromJson is reported as a failed check instead of being passed to
        // the dialog.
        if (info == null) {
            DialogHelper.createConfirmDialog(this, "提示", "验证失败", "确定", null, "", null);
            return;
        }

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming does not finish this screen, so leaving the next screen returns here.
                startActivity(LogoutSureActivity.createIntent(LogoutVerifyActivity.this));
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        DialogHelper.showLogoutVerifyDialog(this, info.incompleteOrderCount, info.cash, info.gift,
                info.releaseSpaceCount, confirmListener, cancelListener);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown tied to tvGetCode before the base class tears the screen down.
        smsCountDown.cancel();
        super.onDestroy();
    }

    private void initViews() {
        setTitle("账户注销");
        et.addTextChangedListener(codeWatcher);
        // The tip is formatted with the stored mobile number, the same number sent with both
        // requests.
        tvTip.setText(getString(R.string.logout_verify_tip, LoginUtils.getMobile(this)));
        smsCountDown = AppHelper.createVerifyCodeTimer(tvGetCode);
    }
}
