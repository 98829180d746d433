/*
 * Shows the deactivation confirmation text with the user's mobile number and a date, and sends the
 * deactivation request when the user taps the button. Ticking the checkbox enables the button
 * through onCheckedChanged. The agreement text opens a web page, and a successful request opens
 * the detail screen.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class LogoutSureActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, LogoutSureActivity.class);
    }


    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.cb)
    CheckBox cb;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.btn)
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_sure_layout);

        initData();
    }

    /**
     * Both ids are bound to this one method, and the switch routes by view id.
     */
    @OnClick({R.id.btn, R.id.tv_agreement})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                submitLogout();
                break;
            case R.id.tv_agreement:
                startActivity(WebActivity.createIntent(this, ApiEndpoints.accountCancellationPageUrl, ""));
                break;
        }
    }

    private void initData() {
        setTitle("账户注销申请确认书");
        cb.setOnCheckedChangeListener(this);

        // The date comes from the application's stored timestamp, read as milliseconds by
        // java.sql.Date. It fills the tip string's placeholder after the mobile number.
        long deactivateDate = MyApplication.getInstance().getTimestamp();
        String dateString = DateTimeUtils.formatDate(new Date(deactivateDate), "yyyy年MM月dd日");
        tvContent.setText(getString(R.string.logout_sure_tip, LoginUtils.getMobile(this), dateString));
    }

    private void submitLogout() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", LoginUtils.getMobile(this));
        // Deactivates using the logged-in mobile number. The result comes back in onRequestSuccess
        // or onRequestError.
        sendRequest(ApiEndpoints.v3AccountDeactivateUrl, params, "注销中");
    }

    @Override
    public void onRequestError(String apiName, int errorNo, String errorCode, String strMsg, Object... args) {
        super.onRequestError(apiName, errorNo, errorCode, strMsg, args);
        if (ApiEndpoints.v3AccountDeactivateUrl.equals(apiName)) {
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(errorCode, strMsg, "注销失败"));
        }
    }

    @Override
    public void onRequestSuccess(String apiName, String data, Object... args) {
        super.onRequestSuccess(apiName, data, args);
        if (ApiEndpoints.v3AccountDeactivateUrl.equals(apiName)) {
            ToastUtils2.showToast(this, "注销成功");
            // Only the detail screen is started, and this screen stays open underneath it.
            startActivity(LogoutDetailActivity.createIntent(this));//注销成功，跳转到详情页
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's enabled state follows every checkbox change. Its starting state comes from
        // the layout, because initData does not set it.
        btn.setEnabled(isChecked);
    }
}
