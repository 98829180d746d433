/*
 * Shows the status of the account deactivation request and lets the user withdraw a pending
 * request or apply again after a refusal. onCreate sends one detail request. onRequestSuccess
 * parses the reply, and showDetail stores it in info and sets the status text, its colour and the
 * button. The button's action depends on that stored status. A successful withdrawal and the back
 * key both open the account security screen.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.LogoutDetailInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogoutDetailActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, LogoutDetailActivity.class);
    }

    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_action)
    TextView tvAction;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.layout_tip)
    WarmTipView layoutTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_detail_layout);
        initData();
    }

    private void initData() {
        setTitle("详情");
        showTip(getString(R.string.logout_detail_tip));
        loadDetail();
    }

    @OnClick({R.id.btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Does nothing until a detail has loaded. Status 1 asks to withdraw, status 4
                // opens verification and closes this screen, and any other status is ignored.
                if (null == info) {
                    return;
                }
                if (1 == info.status) {//撤回
                    confirmRevoke();
                } else if (4 == info.status) {// 重新申请
                    startActivity(LogoutVerifyActivity.createIntent(this));
                    finish();
                }
                break;
        }
    }

    /**
     * Last detail passed to showDetail. It is null before loading and after a failed load, which
     * makes the button do nothing.
     */
    LogoutDetailInfo info;

    private void showDetail(LogoutDetailInfo info) {
        this.info = info;
        // A null detail leaves every label as it was.
        if (null == info) {
            return;
        }

        if (0 == info.status) {//审核状态，0已撤销，1审核中，2审核通过，4审核不通过
            tvStatus.setText("已撤回");
            tvStatus.setTextColor(getResources().getColor(R.color.text_light_gary));
            btn.setVisibility(View.GONE);
        } else if (1 == info.status) {
            tvStatus.setText("审核中");
            tvStatus.setTextColor(getResources().getColor(R.color.orange));
            btn.setText("撤回注销申请");
            btn.setVisibility(View.VISIBLE);
        } else if (4 == info.status) {
            tvStatus.setText("已拒绝");
            tvStatus.setTextColor(getResources().getColor(R.color.red));
            // On refusal the general tip is replaced by the refusal tip, and the button offers to
            // apply again.
            showTip(getString(R.string.logout_refused_tip));
            btn.setText("重新申请");
            btn.setVisibility(View.VISIBLE);
        } else if (2 == info.status) {
            tvStatus.setText("已通过");
            tvStatus.setTextColor(getResources().getColor(R.color.green));
            btn.setVisibility(View.GONE);
        }

        tvAccount.setText(info.mobile);
        tvAction.setText("账户注销申请");
        // A createdDate of 0 or less shows no date; any other value is read by Date as epoch
        // milliseconds.
        tvTime.setText(info.createdDate <= 0 ? "" : DateTimeUtils.formatDate(new Date(info.createdDate), "yyyy年MM月dd日"));
    }

    private void showTip(String tip) {
        layoutTip.setContent(tip);
        // Makes the phone number inside the tip text a link without underline, and a tap on it
        // dials that number.
        TextLinkBuilder2.from(layoutTip.getContentView())
                .addLink(new TextLinkBuilder("400-000-0000").setUnderline(false).setClickListener(new TextLinkBuilder.LinkClickListener() {
                    @Override
                    public void onClick(String text) {
                        AppHelper.dialPhone(LogoutDetailActivity.this, "400-000-0000");
                    }
                })).build();
    }

    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        // Sends empty params and shows the progress text while loading. The reply arrives in
        // onRequestSuccess or onRequestError.
        sendRequest(ApiEndpoints.v3AccountDeactivateDetailUrl, params, "获取数据中");
    }

    private void confirmRevoke() {
        // Only the confirm button withdraws; the cancel button has no listener.
        DialogHelper.createConfirmDialog(this, "提示", "撤回注销申请将立即生效，恢复账户的正常功能，是否继续？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                revokeRegistration();
            }
        }, "取消", null);
    }

    private void revokeRegistration() {
        Map<String, String> params = new HashMap<>();
        // Withdraws using the logged-in mobile number. On success the callback opens account
        // security and finishes this screen.
        params.put("mobile", LoginUtils.getMobile(this));
        sendRequest(ApiEndpoints.v3AccountActivateUrl, params, "申请撤销中");
    }

    @Override
    public void onBackPressed() {
        // Starts account security before this screen closes, so that screen is shown on top once
        // this one is gone.
        startActivity(AccountSecurityActivity.createIntent(this));
        super.onBackPressed();
    }

    @Override
    public void onRequestError(String apiName, int errorNo, String errorCode, String strMsg, Object... args) {
        super.onRequestError(apiName, errorNo, errorCode, strMsg, args);
        if (ApiEndpoints.v3AccountDeactivateDetailUrl.equals(apiName)) {
            showDetail(null);
            // A failed load clears info and shows a toast built from the error code, the message
            // and a fallback.
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(errorCode, strMsg, "获取数据失败"));
        } else if (ApiEndpoints.v3AccountActivateUrl.equals(apiName)) {
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(errorCode, strMsg, "撤销失败"));
        }
    }

    @Override
    public void onRequestSuccess(String apiName, String data, Object... args) {
        super.onRequestSuccess(apiName, data, args);
        if (ApiEndpoints.v3AccountDeactivateDetailUrl.equals(apiName)) {
            LogoutDetailInfo info = JsonUtils.parseObject(data, LogoutDetailInfo.class);
            // A null parse result is handled the same way as a failed load.
            if (null != info) {
                showDetail(info);
            } else {
                showDetail(null);
                ToastUtils2.showToast(this, "获取数据失败");
            }
        } else if (ApiEndpoints.v3AccountActivateUrl.equals(apiName)) {
            ToastUtils2.showToast(this, "撤销成功");
            startActivity(AccountSecurityActivity.createIntent(this));
            finish();
        }
    }
}
