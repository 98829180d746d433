/*
 * Settings screen that sends each row tap to its target screen, runs the update check and handles
 * logout. The feedback, account security and plate rows first check for a stored token and open
 * LoginActivity instead when it is empty. On creation the UpgradeChecker singleton gets this
 * activity as its listener. A reported update is stored and shown in red on the version label, and
 * the version row then opens an UpgradeController dialog. Logout, after confirmation, removes the
 * device token and then calls the logout endpoint. Either reply to that second call clears the
 * local login and returns to MainActivity.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.ui.upgrade.UpgradeChecker;
import com.elbezo.shareparking.ui.upgrade.UpgradeController;
import com.elbezo.shareparking.ui.upgrade.UpgradeInfo;
import com.elbezo.shareparking.ui.upgrade.UpgradeListener;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.AppInfo;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, UpgradeListener {

    private TextView versionText;
    private View logoutView;
    private View releaseLayout;
    private TextView releaseText;

    private UpgradeInfo upgradeInfo;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    /**
     * Returns false and opens the login screen when the stored token is null or empty; callers
     * then skip their own action.
     */
    private boolean checkLoggedIn() {
        String token = LoginUtils.getToken(this);
        if (TextUtils.isEmpty(token)) {
            startActivity(LoginActivity.createIntent(this));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_feedback:
                if (checkLoggedIn()) {
                    AppHelper.trackEvent(this, R.string.btn_setting_feedback, null);
                    startActivity(FeedbackActivity.createIntent(this));
                }
                break;
            case R.id.layout_about:
                AppHelper.trackEvent(this, R.string.btn_setting_about, null);
                startActivity(AboutActivity.createIntent(this));
                break;
            case R.id.layout_check_version:
                AppHelper.trackEvent(this, R.string.btn_setting_update, null);
                // upgradeInfo is non-null only after onUpdateChecked reported success. The
                // controller gets this activity as its listener, so dismiss and download callbacks
                // come back here.
                if (upgradeInfo != null) {
                    UpgradeController updateController = new UpgradeController(this, upgradeInfo);
                    updateController.setListener(this);
                    updateController.showUpdateDialog();
                } else {
                    ToastUtils2.showToast(this, "已经是最新版本了");
                }
                break;
            case R.id.tv_outlogin:
                // The analytics event and the request happen only in the confirm callback; cancel
                // passes a null listener.
                DialogHelper.createConfirmDialog(this, "提示", "确定退出登录？", "退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.trackEvent(SettingActivity.this, R.string.btn_setting_exit, null);
                        requestLogout();
                    }
                }, "取消", null);

                break;
            case R.id.layout_service:
                AppHelper.trackEvent(this, R.string.btn_setting_provision, null);
                startActivity(WebActivity.createIntent(this, ApiEndpoints.softwareLicensePageUrl, "服务条款"));
                break;
            case R.id.layout_help:
                AppHelper.trackEvent(this, R.string.btn_setting_help, null);
                startActivity(WebActivity.createIntent(this, ApiEndpoints.userGuidePageUrl, "帮助中心"));
                break;
            case R.id.layout_private:
                startActivity(WebActivity.createIntent(this, ApiEndpoints.privacyPageUrl, "隐私政策"));
                break;
            case R.id.layout_account_security:
                if (checkLoggedIn()) {
                    startActivity(AccountSecurityActivity.createIntent(this));
                }
                break;
            case R.id.tv_plate:
                if (checkLoggedIn()) {
                    AppHelper.trackEvent(this, R.string.btn_setting_license, null);
                    startActivity(LicensePlateListActivity.createIntent(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        // initViews assigns logoutView and versionText, which initData uses, so this order must be
        // kept.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The singleton was given this activity as its listener in initData, so it is reset when
        // the screen goes away.
        UpgradeChecker.getInstance().reset();
        super.onDestroy();
    }

    /**
     * Second logout step; its reply, success or error, leads to onLogoutSuccess.
     */
    private void requestLogoutLegacy() {
        sendRequest(ApiEndpoints.userLogoutUrl, null, "退出登录中...");
    }

    /**
     * First logout step, started from the confirm dialog; it sends no parameters.
     */
    private void requestLogout() {
        sendRequest(ApiEndpoints.devtokenRemoveUrl, null, "退出登录中...");
    }

    // Whatever the outcome: the first request is followed by the logout request, which then clears the local login
    @Override
    public void onRequestSuccess(String interfaceName, String result, Object... objects) {
        super.onRequestSuccess(interfaceName, result, objects);
        if (ApiEndpoints.userLogoutUrl.equals(interfaceName)) {
            dismissProgress();
            onLogoutSuccess();
        } else if (ApiEndpoints.devtokenRemoveUrl.equals(interfaceName)) {
            dismissProgress();
            requestLogoutLegacy();
        }
    }

    @Override
    public void onRequestError(String interfaceName, int error, String errorMessage, String result, Object... objects) {
        // Branch for branch the same as onRequestSuccess, so a failed token removal or a failed
        // logout call still ends with the local login cleared.
        super.onRequestError(interfaceName, error, errorMessage, result, objects);
        if (ApiEndpoints.userLogoutUrl.equals(interfaceName)) {
            dismissProgress();
            onLogoutSuccess();
        } else if (ApiEndpoints.devtokenRemoveUrl.equals(interfaceName)) {
            dismissProgress();
            requestLogoutLegacy();
        }
    }

    private void initData() {
        setTitle("设置");

        String token = LoginUtils.getToken(this);
        // The logout row is shown only when a token is stored, and this is read once, on creation.
        if (TextUtils.isEmpty(token)) {
            logoutView.setVisibility(View.GONE);
        } else {
            logoutView.setVisibility(View.VISIBLE);
        }

        // The label starts as V plus the installed version name, and onUpdateChecked replaces it
        // when an update is found.
        versionText.setText("V" + AppInfo.getVersionName());
        UpgradeChecker.getInstance().setListener(this);
        UpgradeChecker.getInstance().checkUpdate(MyApplication.getInstance());
    }

    /**
     * True only when the label text equals release exactly.
     */
    private boolean isReleaseBuild() {
        String text = releaseText.getText().toString();
        return "release".equals(text);
    }

    private void onLogoutSuccess() {
        // Clears stored login info, signs the user off in Umeng analytics, posts MessageEvent 12
        // on the default EventBus and opens MainActivity; this screen is not finished here.
        LoginUtils.clearLoginInfo(this, false);
        MobclickAgent.onProfileSignOff();
        EventBus.getDefault().post(new MessageEvent(12));
        startActivity(MainActivity.createIntent(this));
    }

    private void initViews() {
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
        findViewById(R.id.layout_check_version).setOnClickListener(this);
        findViewById(R.id.layout_service).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_account_security).setOnClickListener(this);
        findViewById(R.id.tv_plate).setOnClickListener(this);
        findViewById(R.id.layout_private).setOnClickListener(this);
        // Kept in a field because initData hides or shows it by login state.
        logoutView = findViewById(R.id.tv_outlogin);
        logoutView.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tv_version);

        releaseLayout = findViewById(R.id.layout_release);
        releaseText = (TextView) findViewById(R.id.tv_release);
        PreferenceUtils.getBooleanOrDefault(this, "versionRelease", true);
        releaseText.setText("release");
    }

    @Override
    public void onUpdateChecked(boolean isSuccess, UpgradeInfo upgradeInfo) {
        // On failure nothing changes: upgradeInfo keeps its value, null until a successful check,
        // and the version row then shows the up-to-date toast.
        if (isSuccess) {
            this.upgradeInfo = upgradeInfo;
            versionText.setText("发现新版本");
            versionText.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onUpdateDismissed(boolean isLocalApkExist) {
        // Only when a downloaded package already exists does the screen open MainActivity with
        // type 9 and close itself.
        if (isLocalApkExist) {
            startActivity(MainActivity.createIntentWithType(SettingActivity.this, 9));
            finish();
        }
    }

    @Override
    public void onDownloadFinished(boolean success, String filepath) {
        // Only logs the path; nothing else here uses the download result.
        LogUtils.log("filepath:" + filepath);
    }
}
