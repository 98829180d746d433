/*
 * Drives a one-tap phone-number login screen. onCreate sets up the views, configures authHelper
 * and then asks for READ_PHONE_STATE. Once the permission is granted, the request code decides
 * which authHelper call runs, and both calls report to sdkListener. A result that carries a token
 * is sent to the server through unifiedLoginUrl. The reply is saved through LoginUtils, and the
 * screen then either finishes or fetches the user's plates to choose the success screen. The
 * password and SMS links hand off to LoginActivity, and both request callbacks branch on the URL.
 */
package com.elbezo.shareparking.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.AppConfig;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.LoginInfo;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import g.b.a.a.d.a_2;
import g.b.a.a.d.b_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 中国移动一键登录
 */
public class LoginCMCCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Permission codes and SDK codes come in pairs: 11 goes with 21 for the flow started on
     * create, and 12 goes with 22 for the login button. onPermissionsGranted maps each permission
     * code to its SDK code, and sdkListener reports a failure only for SDK_CODE_AUTH.
     */
    private static final int PERMISSION_CODE_ONE_TAP = 11;
    private static final int SDK_CODE_ONE_TAP = 21;

    private static final int PERMISSION_CODE_AUTH = 12;
    private static final int SDK_CODE_AUTH = 22;

    /**
     * The flag is read back in onRequestSuccess. When it is true, a successful login finishes this
     * screen (after relaunching MainActivity if the account changed) instead of fetching plate
     * data.
     */
    public static Intent newIntent(Context context, boolean fromExpiredLogin){
        Intent intent = new Intent(context, LoginCMCCActivity.class);
        intent.putExtra("isFromExpiredLogin", fromExpiredLogin);
        return intent;
    }

    /**
     * Assigned in initAuthHelper from the application context before the first permission request
     * is made, because the permission and listener callbacks use it directly.
     */
    private a_2 authHelper;

    /**
     * Both permission helpers ask for the same permission with an empty rationale. Only the
     * request code differs, and that code is how onPermissionsGranted tells the button path (12)
     * from the start-up path (11).
     */
    private void requestPhoneStateForAuth(){
        requestPermissionsWithRationale("", PERMISSION_CODE_AUTH, android.Manifest.permission.READ_PHONE_STATE);
    }

    private void requestPhoneStateForOneTap(){
        requestPermissionsWithRationale("", PERMISSION_CODE_ONE_TAP, android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Sends no parameters. The plate list reply is handled in onRequestSuccess, and an error on
     * this request still leads to the success screen.
     */
    private void fetchUserData() {
        sendRequest(ApiEndpoints.v3UserPlateUrl, null, "获取用户数据中...");
    }

    /**
     * The token comes from sdkListener, and the reply is handled under unifiedLoginUrl in the
     * request callbacks.
     */
    private void loginWithUnifiedToken(String unifiedToken) {
        Map<String, String> params = new HashMap<>();
        params.put("unifiedToken", unifiedToken);
        sendRequest(ApiEndpoints.unifiedLoginUrl, params, "登录中");
    }

    /**
     * Shared by both authHelper calls. Any result with a token, whatever its request code, is
     * followed by authHelper.w() and the server login. A result without a token shows a toast only
     * for SDK_CODE_AUTH, so a tokenless start-up result (21) is dropped silently. The toast uses
     * resultDesc when present and the default failure text otherwise.
     */
    b_2 sdkListener = new b_2() {
        @Override
        public void a(int sdkRequestCode, JSONObject resultObj) {
            LogUtils.print("SDKRequestCode===>" + sdkRequestCode);
            if(resultObj != null && resultObj.has("token")){
                String token = resultObj.optString("token");
                authHelper.w();
                loginWithUnifiedToken(token);

            }else if(sdkRequestCode == SDK_CODE_AUTH){
                String dataStatusMsg = "登录失败，请选择其它登录方式";
                if(resultObj != null && resultObj.has("resultDesc")){
                    dataStatusMsg = resultObj.optString("resultDesc");
                }
                ToastUtils2.showToast(LoginCMCCActivity.this, dataStatusMsg);
            }
        }
    };

    /**
     * authHelper is built and configured before the permission request at the end, because a
     * granted permission calls authHelper right away; that request starts the 11 to 21 path.
     */
    private void initAuthHelper() {
        a_2.A(true);

        // Context需要使用Application的Context
        authHelper = a_2.n(getApplicationContext());

        // 授权页面定制
        g.b.a.a.b_2 config = new g.b.a.a.b_2.b_3()
                .Y(false)
                .o0(getResources().getColor(R.color.title_bar))
                .q0("登录共享停车").r0(getResources().getColor(R.color.text_dark_gary)) // 标题
                .p0("umcsdk_return_bg").k0("umcsdk_mobile_logo").n0(70).i0(70)
                .j0(false)
                .u0(0xff333333).v0(18).M0(0xff329af3).L0(true)
                .g0("本机号码一键登录").h0(Color.WHITE).d0("umcsdk_login_btn_bg")  //登录按钮的属性
                .X("umcsdk_rootbg")
                .a0(0xff666666, 0xff0085d0)
                .P0("umcsdk_uncheck_image")
                .Z("umcsdk_check_image")
                .B0(0xff999999)
                .l0(100)
                .s0(170)
                .z0(230)
                .e0(254)
                .N0(310)
                .x0(30)
                //切换到短信验证按钮信息
                .G0("短信验证码登录").F0("umcsdk_login_btn_bg").H0(Color.WHITE)
                .I0("短信验证码登录").E0("umcsdk_get_smscode_btn_bg").D0(Color.WHITE)
                .J0(false)
                .y0(false)
                .W();
        this.authHelper.z(config);

        requestPhoneStateForOneTap();
    }

    private void initViews() {
        setTitle("本机号码免密码登录");
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_pwd).setOnClickListener(this);
        findViewById(R.id.tv_sms).setOnClickListener(this);
    }


    /**
     * A denial for either request code shows the settings dialog for the login feature, and no
     * authHelper call is made.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        showPermissionSettingsDialog("登录功能", null);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Code 11 calls q with SDK_CODE_ONE_TAP and an extra 8000L argument, and code 12 calls t
        // with SDK_CODE_AUTH. Both calls pass the configured app id and key, and both deliver
        // their results to sdkListener.
        if(PERMISSION_CODE_ONE_TAP == requestCode){
            authHelper.q(AppConfig.cmccAppId, AppConfig.cmccAppKey, 8000L, sdkListener, SDK_CODE_ONE_TAP);
        }else if(PERMISSION_CODE_AUTH == requestCode){
            authHelper.t(AppConfig.cmccAppId, AppConfig.cmccAppKey, sdkListener, SDK_CODE_AUTH);
        }
    }

    @Override
    public void onClick(View view) {
        // The login button takes the permission path (12 then 22); the other two entries open
        // LoginActivity with an action string.
        switch (view.getId()){
            case R.id.btn_login:
                // 一键登录获取TOKEN
                requestPhoneStateForAuth();
                break;
            case R.id.tv_pwd:
                // 拉起密码登录界面
                startActivity(LoginActivity.createActionIntent(this, "pwdLogin"));
                break;
            case R.id.tv_sms:
                startActivity(LoginActivity.createActionIntent(this, "smsLogin"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before initAuthHelper, and initAuthHelper ends by requesting the
        // permission that starts the SDK flow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_phone_layout);
        initViews();
        initAuthHelper();
    }

    @Override
    public void onRequestError(String url, int httpCode, String errMsg, String errType, Object... tag) {
        super.onRequestError(url, httpCode, errMsg, errType, tag);
        // A login failure shows the first non-empty value of errMsg, errType or the default text
        // in a dialog.
        if(ApiEndpoints.unifiedLoginUrl.equals(url)){
            String message = AppHelper.firstNotEmpty(errMsg, errType, "登录失败");
            DialogHelper.createConfirmDialog(this, "提示", message, "确定", null, "", null);
        }else if(ApiEndpoints.v3UserPlateUrl.equals(url)){
            startActivity(LoginActivity.createLoginSuccessIntent(this, true));
            finish();
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... tag) {
        super.onRequestSuccess(url, result, tag);
        if(ApiEndpoints.unifiedLoginUrl.equals(url)){
            LoginInfo userInfo = JsonUtils.parseObject(result, LoginInfo.class);
            // Success requires a parsed object with a non-empty token; anything else shows the
            // generic failure dialog.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
                // The previous mobile is read before saveLoginInfo overwrites it, so the old and
                // new accounts can be compared.
                String oldMobile = LoginUtils.getMobile(this);
                LoginUtils.saveLoginInfo(this, userInfo);

                // Coming from an expired session, MainActivity is launched with 21 only when the
                // old mobile is non-empty and differs from the new one. For example, old A and new
                // B relaunch, while an empty old mobile just finishes. This screen finishes in
                // both cases.
                if (getIntent().getBooleanExtra("isFromExpiredLogin", false)) {
                    if (!TextUtils.isEmpty(oldMobile) && !oldMobile.equals(userInfo.getMobile())) {
                        startActivity(MainActivity.newIntentWithLaunch(this, 21));
                    }
                    finish();
                } else {
                    fetchUserData();
                }
                // The toast shows whether the screen finished or a plate fetch was started.
                ToastUtils2.showToast(this, "登录成功");
            }else {
                DialogHelper.createConfirmDialog(this, "提示", "登录失败","确定", null, "", null);
            }
        }else if(ApiEndpoints.v3UserPlateUrl.equals(url)) {
            // The success intent gets true when at least one plate was parsed, and false for a
            // null or empty list.
            List<PlateInfo> pInfo = JsonUtils.parseList(result, PlateInfo.class);
            startActivity(LoginActivity.createLoginSuccessIntent(this, !(pInfo == null || pInfo.size() < 1)));
            finish();
        }
    }

}
