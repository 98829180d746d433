/*
 * SMS-code login form. The code button requests a code for the entered mobile through smsLoginUrl.
 * On success it starts the countdown on that button and fills the code field with any non-empty
 * response body. The login button sends the encrypted mobile and the code to userLogin2Url, saves
 * the returned login info, and then branches on the host and on noPassword, which may lead to a
 * plate list fetch. countDownTimer is created in initAgreementLinks after initViews binds
 * sendCodeText, and it is cancelled in onDestroy.
 */
package com.elbezo.shareparking.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseFragment;
import com.elbezo.shareparking.model.LoginInfo;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.setting.LicensePlateAddActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.CryptoUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.SmsCountDownTimer;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginQuicklyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LoginQuicklyFragment";

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button loginButton;
    private TextView sendCodeText, agreementText;

    /**
     * Tied to sendCodeText by AppHelper.createVerifyCodeTimer. It is started only after a
     * successful code request, so a failed request does not start it.
     */
    private SmsCountDownTimer countDownTimer;


    /**
     * The code request sends the mobile as entered, while the login request encrypts it. An empty
     * validated mobile sends nothing.
     */
    private void requestSmsCode() {
        String phone = LoginUtils.getValidMobile(context, phoneEdit);
        if (TextUtils.isEmpty(phone))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        sendRequest(ApiEndpoints.smsLoginUrl, params, getStringById(R.string.code_sending));
    }

    /**
     * The phone is validated first and then the code, each returning early when empty, so both
     * must pass before any request is made.
     */
    private void loginWithSmsCode() {
        String phone = LoginUtils.getValidMobile(context, phoneEdit);
        if (TextUtils.isEmpty(phone))
            return;
        String smsCode = LoginUtils.getVerificationCode(context, codeEdit);
        if (TextUtils.isEmpty(smsCode))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("mobile", CryptoUtils.encrypt(phone));
        params.put("smsCode", smsCode);
        sendRequest(ApiEndpoints.userLogin2Url, params, "登录中...");
    }

    private void fetchUserData() {
        sendRequest(ApiEndpoints.v3UserPlateUrl, null, "获取用户数据中...");
    }

    /**
     * Besides building the agreement links, this creates the countdown bound to sendCodeText, so
     * it must run after initViews.
     */
    private void initAgreementLinks() {
        countDownTimer = AppHelper.createVerifyCodeTimer(sendCodeText);
        int mColorPrimary = MyApplication.getInstance().getResources().getColor(R.color.colorPrimary);
        TextLinkBuilder2 builder = TextLinkBuilder2.of(agreementText);
        builder.addLink(new TextLinkBuilder("《共享停车服务协议》").setTextColor(mColorPrimary).setUnderlined(false).setOnClickListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String clickedText) {
                startActivity(WebActivity.createIntent(context, ApiEndpoints.softwareLicensePageUrl, "服务条款"));
            }
        }));
        builder.addLink(new TextLinkBuilder("《隐私政策》").setTextColor(mColorPrimary).setUnderlined(false).setOnClickListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String clickedText) {
                startActivity(WebActivity.createIntent(context, ApiEndpoints.privacyPageUrl, "隐私政策"));
            }
        }));
        builder.build();
    }

    /**
     * True only for a LoginActivity host whose isFromMain() is true. A detached fragment gives
     * false, because null fails instanceof.
     */
    private boolean isHostedInLoginActivity(){
        return (getActivity() instanceof LoginActivity) && ((LoginActivity) getActivity()).isFromMain();
    }

    /**
     * The arguments bundle is empty; nothing in this fragment reads it.
     */
    public static LoginQuicklyFragment newInstance() {
        Bundle args = new Bundle();

        LoginQuicklyFragment fragment = new LoginQuicklyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        codeEdit = (EditText) view.findViewById(R.id.et_code);
        // The login button uses the id btn and the send-code text uses btn_code, and the onClick
        // switch depends on these ids.
        loginButton = (Button) view.findViewById(R.id.btn);
        loginButton.setOnClickListener(this);
        sendCodeText = (TextView) view.findViewById(R.id.btn_code);
        sendCodeText.setOnClickListener(this);
        agreementText = (TextView) view.findViewById(R.id.tv_agreement);
        view.findViewById(R.id.layout_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG + "onClick: LoginPwdFragment 点击事件11");
        // Every click needs checkPermissions() to return true; otherwise the click is ignored.
        if(! checkPermissions()){
            return;
        }
        LogUtils.d(TAG + "onClick: LoginPwdFragment 点击事件22");
        switch (view.getId()) {
            case R.id.btn:
                loginWithSmsCode();
                break;
            case R.id.btn_code:
                requestSmsCode();
                break;
            case R.id.layout_register:
                startActivity(RegisterActivity.newIntent(context, isHostedInLoginActivity()));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_quickly_layout;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before the fragment is torn down.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initAgreementLinks();
    }

    @Override
    public void onRequestError(String url, int httpCode, String errMsg, String errType, Object... tag) {
        super.onRequestError(url, httpCode, errMsg, errType, tag);
        // A failed code request shows a toast built by formatText from errMsg, errType and a
        // default. A failed login shows a dialog, and a failed plate fetch closes the host.
        if (ApiEndpoints.smsLoginUrl.equals(url)) {
            ToastUtils2.showToast(context, formatText(errMsg, errType, "获取短信验证码失败"));
        } else if (ApiEndpoints.userLogin2Url.equals(url)) {
            String message = AppHelper.firstNotEmpty(errMsg, errType, "登录失败");
            DialogHelper.createConfirmDialog(context, "提示", message, "确定", null, "", null);
        } else if (ApiEndpoints.v3UserPlateUrl.equals(url)) {
            finishActivity();
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... tag) {
        super.onRequestSuccess(url, result, tag);
        if (ApiEndpoints.smsLoginUrl.equals(url)) {
            // The countdown starts and the success toast shows before the body is checked. A
            // non-empty body is placed into the code field as it is.
            countDownTimer.start();
            ToastUtils2.showToast(context, getStringById(R.string.code_send_success));
            if(! TextUtils.isEmpty(result)){
                codeEdit.setText(result);
            }
        } else if (ApiEndpoints.userLogin2Url.equals(url)) {
            LoginInfo userInfo = JsonUtils.parseObject(result, LoginInfo.class);
            // Only a non-null parse is required here; the token field is not checked.
            if (userInfo != null) {
                String oldMobile = LoginUtils.getMobile(context);
                LoginUtils.saveLoginInfo(context, userInfo);

                // From main, MainActivity is relaunched with 21 when the stored mobile was
                // non-empty and differs from the new one, and the host always finishes.
                if(isHostedInLoginActivity()){
                    if (!TextUtils.isEmpty(oldMobile) && !oldMobile.equals(userInfo.getMobile())) {
                        startActivity(MainActivity.newIntentWithLaunch(context, 21));
                    }
                    finishActivity();
                }else {
                    // Outside that case, an account with noPassword equal to 1 goes to
                    // SetPwdActivity and skips the plate check. Any other value fetches the
                    // plates.
                    if(userInfo.noPassword == 1){
                        startActivity(SetPwdActivity.newIntent(context));
                        finishActivity();
                    }else {
                        fetchUserData();
                    }
                }
            } else {
                DialogHelper.createConfirmDialog(context, "提示", "登录失败","确定", null, "", null);
            }
        } else if (ApiEndpoints.v3UserPlateUrl.equals(url)) {
            List<PlateInfo> pInfo = JsonUtils.parseList(result, PlateInfo.class);
            // A null or empty plate list opens LicensePlateAddActivity first, and the host
            // finishes in every case.
            if (pInfo == null || pInfo.size() < 1){
                startActivity(LicensePlateAddActivity.createIntent(context, true, true));
            }
            finishActivity();
        }
    }

}
