/*
 * Password login form. Each tap must first pass checkPermissions. The login button validates the
 * phone and password, then sends the encrypted mobile and the MD5 hash of the password to
 * userLogin2Url and saves the returned login info. When the host LoginActivity reports isFromMain,
 * the screen just closes, relaunching MainActivity if the account changed. Otherwise it fetches
 * the plate list and opens the add-plate screen when there are none. onViewCreated must run
 * initViews before initAgreementLinks, which fills the phone field that initViews finds.
 */
package com.elbezo.shareparking.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.elbezo.shareparking.utils.Md5Utils;
import com.elbezo.shareparking.views.LoginPwdLayout;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPwdFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "LoginPwdFragment";

    /**
     * These views are bound in initViews and stay null until onViewCreated has run.
     */
    private TextView agreementText;
    private EditText phoneEdit;
    private LoginPwdLayout pwdLayout;

    /**
     * Both values are read before the check. An empty result from getValidMobile or a false
     * checkPassword returns without sending any request.
     */
    private void doPasswordLogin(){
        String phone = LoginUtils.getValidMobile(context, phoneEdit);
        String pwd = pwdLayout.getPassword();
        if(TextUtils.isEmpty(phone) || !pwdLayout.checkPassword()){
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The mobile goes through CryptoUtils.encrypt and the password through Md5Utils.md5, so
        // the raw password is not placed in the parameters.
        params.put("mobile", CryptoUtils.encrypt(phone));
        params.put("password", Md5Utils.md5(pwd));
        sendRequest(ApiEndpoints.userLogin2Url, params, "登录中...");
    }

    private void fetchUserData() {
        sendRequest(ApiEndpoints.v3UserPlateUrl, null, "获取用户数据中...");
    }

    /**
     * Also prefills the phone field with the stored mobile, which requires phoneEdit to be bound.
     * Each link opens WebActivity with its own page URL and title.
     */
    private void initAgreementLinks() {
        phoneEdit.setText(LoginUtils.getMobile(context));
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
     * True only when the host is a LoginActivity whose isFromMain() is true. Any other host gives
     * false, and so does a detached fragment, because null fails instanceof.
     */
    private boolean isHostedInLoginActivity(){
        return (getActivity() instanceof LoginActivity) && ((LoginActivity) getActivity()).isFromMain();
    }

    /**
     * The arguments bundle is empty; nothing in this fragment reads it.
     */
    public static LoginPwdFragment newInstance() {
        Bundle args = new Bundle();

        LoginPwdFragment fragment = new LoginPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.layout_register).setOnClickListener(this);
        agreementText = (TextView) view.findViewById(R.id.tv_agreement);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        pwdLayout = (LoginPwdLayout) view.findViewById(R.id.layout_pwd);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG + "onClick: LoginPwdFragment 点击事件11");
        // Every click is gated here, and a false checkPermissions() drops the click entirely.
        if(! checkPermissions()){
            return;
        }
        LogUtils.d(TAG + "onClick: LoginPwdFragment 点击事件22");
        switch (view.getId()){
            case R.id.tv_forget_pwd:
                // The forget-password screen gets the current phone text, trimmed, which may be
                // empty.
                startActivity(ForgetPwdActivity.createIntent(context, phoneEdit.getText().toString().trim()));
                break;
            case R.id.btn_login:
                doPasswordLogin();
                break;
            case R.id.layout_register:
                // Registration is told whether this fragment sits in a LoginActivity opened from
                // main, the same test that decides the success path below.
                startActivity(RegisterActivity.newIntent(context, isHostedInLoginActivity()));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_pwd_layout;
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
        // A login failure shows the first non-empty value of errMsg, errType or the default text.
        // A failed plate fetch skips the plate check and just closes the host.
        if(ApiEndpoints.userLogin2Url.equals(url)){
            String message = AppHelper.firstNotEmpty(errMsg, errType, "登录失败");
            DialogHelper.createConfirmDialog(context, "提示", message, "确定", null, "", null);
        }else if(ApiEndpoints.v3UserPlateUrl.equals(url)){
            finishActivity();
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... tag) {
        super.onRequestSuccess(url, result, tag);
        if(ApiEndpoints.userLogin2Url.equals(url)) {
            LoginInfo userInfo = JsonUtils.parseObject(result, LoginInfo.class);
            // Success needs a parsed object with a non-empty token; anything else shows the
            // generic failure dialog.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
                // The old mobile is captured before saveLoginInfo replaces it.
                String oldMobile = LoginUtils.getMobile(context);
                LoginUtils.saveLoginInfo(context, userInfo);

                // From main, MainActivity is relaunched with 21 only when a stored mobile existed
                // and differs from the new one, and the host closes either way. Any other host
                // fetches plates next.
                if(isHostedInLoginActivity()){
                    if (!TextUtils.isEmpty(oldMobile) && !oldMobile.equals(userInfo.getMobile())) {
                        startActivity(MainActivity.newIntentWithLaunch(context, 21));
                    }
                    finishActivity();
                }else {
                    fetchUserData();
                }
            }else {
                DialogHelper.createConfirmDialog(context, "提示", "登录失败","确定", null, "", null);
            }
        }else if(ApiEndpoints.v3UserPlateUrl.equals(url)){
            List<PlateInfo> pInfo = JsonUtils.parseList(result, PlateInfo.class);
            // A null or empty plate list opens LicensePlateAddActivity first. The host activity is
            // finished in every case.
            if (pInfo == null || pInfo.size() < 1){
                startActivity(LicensePlateAddActivity.createIntent(context, true, true));
            }
            finishActivity();
        }
    }
}
