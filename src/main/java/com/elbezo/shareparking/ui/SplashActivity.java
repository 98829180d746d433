/*
 * Runs the launch screen. After a signature check, it starts a six-second countdown and shows a
 * cached banner image if that banner is still valid. On a first launch or upgrade it asks the user
 * to accept the service terms; otherwise it copies the database, starts location, Umeng and push,
 * and loads a third-party splash ad right away. A runnable posts a message each second to
 * SplashHandler, which displays and decrements countDown and leaves once it reaches zero. The skip
 * button, ad dismissal and ad errors also leave through goToNextPage, whose nextPageStarted flag
 * (also set by the banner tap) lets only one of them open a screen; meanwhile the domain list
 * request chains into a login token request.
 */
package com.elbezo.shareparking.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.db.DatabaseInitializer;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.model.DomainInfo;
import com.elbezo.shareparking.utils.AppDebugConfig;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.AppInfo;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.PushManager;
import com.elbezo.shareparking.utils.SignatureChecker;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.map.LocationHelper;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weltalin.ad.sdk.core.listener.SplashAdListener;
import com.weltalin.ad.sdk.core.loader.SplashAdLoader;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private static final int COUNTDOWN_SECONDS = 6;  //启动页倒计时
    private static final int DEFAULT_DURATION = 11;
    // 所需的全部权限
    protected String[] permissions3 = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.tv_count_down)
    TextView tvCountDown;
    @BindView(R.id.layout_count_down)
    LinearLayout layoutCountDown;
    @BindView(R.id.layout_ad_container)
    FrameLayout layoutAdContainer;
    @BindView(R.id.ic_splash_ll)
    LinearLayout icSplashLl;
    /**
     * Becomes true only once the app is initialised: immediately on a normal launch, or after
     * "agree" on a first launch. While false, the handler will not jump at zero, so the countdown
     * cannot leave the screen behind the agreement dialog.
     */
    private boolean mayJump = false;  //是否可以跳转页面
    /**
     * Set by either tap in onClick, so the handler's zero-count jump does not compete with the
     * navigation the tap already started.
     */
    private boolean adClicked = false;  //是否已点击广告或跳过
    /**
     * Built in a field initializer on the main thread, so the handler and every runnable it
     * reposts run on the main looper and may touch views.
     */
    private SplashHandler countDownHandler = new SplashHandler(this);  //倒计时handler
    private int countDown = COUNTDOWN_SECONDS;  //剩余倒计时秒数
    private BannerInfo bannerInfo;
    private SplashAdLoader adLoader;
    /**
     * Guard shared by goToNextPage and the banner tap; once set, no other path starts a screen.
     */
    private boolean nextPageStarted = false;  //是否已跳转页面

    /**
     * Only the first run is on a new thread; after that the runnable reposts itself through the
     * handler once a second. Each run sends message 0, which the handler turns into a display and
     * a decrement. Starting from 6, the handler shows 6, 5, …, 1 and reaches 0 on the sixth
     * message; the runnable stops reposting once it sees countDown at 0 or below.
     */
    private void startCountDown() {
        countDown = COUNTDOWN_SECONDS;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (countDown > 0) {
                    countDownHandler.postDelayed(this, 1000);
                }
                countDownHandler.sendEmptyMessage(0);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Called after the terms are accepted: if the count ran out while the dialog was open, the
     * handler skipped its jump because mayJump was false, so the jump happens here. It checks
     * neither mayJump nor adClicked.
     */
    private void checkCountDownFinished() {
        LogUtils.log("countDown===>" + countDown);
        if (countDown <= 0) {
            goToNextPage();
        }
    }

    /**
     * The reply is handled in onRequestSuccess or onRequestError, and both go on to
     * requestAppConfig, so the token request always follows this one.
     */
    private void requestDomainList() {
        Map<String, String> map = new HashMap<>();
        map.put("clientRemark", "ANDROID");
        sendRequestWithoutTip(ApiEndpoints.domainListUrl, map);
    }

    /**
     * Sent with no parameters; the reply either stores a token or clears the login (see the
     * request callbacks below).
     */
    private void requestAppConfig() {
        HashMap<String, String> info = new HashMap<>();
        sendRequestWithoutTip(ApiEndpoints.getLoginTokenUrl, info);
    }

    /**
     * Runs both on a normal launch and after the terms are accepted. On the accept path
     * isFirstOpenOrUpdated is still true, so no splash ad is loaded on a first launch or upgrade.
     */
    private void initApp() {
        DatabaseInitializer.copyDatabase(this);
        showCachedAd();
        //初始化地图
        initMapSdk();
        //请求域名list
        requestDomainList();
        initUmeng();

        if (!isFirstOpenOrUpdated()) {
            loadAd();
        }
    }

    /**
     * The banner comes from JSON stored under "splashAdInfo" and is drawn only while the current
     * epoch milliseconds are below validTo. The skip layout appears only when the bitmap arrives.
     * An expired banner still sets bannerInfo, but the tap handler also needs a drawable, so it
     * cannot be tapped.
     */
    private void showCachedAd() {
        String adJson = PreferenceUtils.getString2(this, "splashAdInfo");
        bannerInfo = JsonUtils.fromJson(adJson, BannerInfo.class);

        if (bannerInfo != null) {
            long currentTime = new Date().getTime();
            long endTime = bannerInfo.validTo;
            if (currentTime < endTime) { //在有效期内
                Glide.with(this).asBitmap().load(bannerInfo.image).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            ivAd.setImageBitmap(resource);
                            layoutCountDown.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the first entry that is non-null and has a non-empty domain is stored; a null list or a
     * list with no usable entry leaves the previously stored domain unchanged.
     */
    private void saveDomain(List<DomainInfo> domainList) {
        if (domainList != null) {
            for (int i = 0; i < domainList.size(); i++) {
                DomainInfo domainInfo = domainList.get(i);
                if (domainInfo != null && !TextUtils.isEmpty(domainInfo.domain)) {
                    PreferenceUtils.putString(SplashActivity.this, "domain", domainInfo.domain);
                    break;
                }
            }
        }
    }

    /**
     * The loader is created once and reused on later calls. Dismissal goes straight to
     * goToNextPage, and a show error gets there too, so the ad can end the splash screen before
     * the countdown does.
     */
    private void loadAd() {
        if (adLoader == null) {
            adLoader = new SplashAdLoader(this, 12184L, layoutAdContainer, 5000, new SplashAdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtils.log("onAdLoaded");
                }

                @Override
                public void onAdShown() {
                    LogUtils.log("onAdShow");
                    // Hides icSplashLl once the ad is on screen.
                    icSplashLl.setVisibility(View.GONE);
                }

                @Override
                public void onAdShowError(AdError adError) {
                    handleShowError();
                }

                @Override
                public void onAdClicked() {
                    LogUtils.log("onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    LogUtils.log("onAdDismiss");
                    goToNextPage();
                }

                private void handleShowError() {
                    LogUtils.log("onAdShowError");
                    // No jump if the activity is already closing.
                    if (isFinishing()) {
                        return;
                    }

                    if (layoutAdContainer != null) {
                        // Waits 2000 ms after the error before leaving; if the container is gone,
                        // it leaves immediately.
                        layoutAdContainer.postDelayed(() -> {
                            LogUtils.log("广告加载超时，自动跳转主页~");
                            goToNextPage();
                        }, 2000);
                    } else {
                        goToNextPage();
                    }
                }
            });
        }

        adLoader.loadAndShow();
    }

    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        UMConfigure.setLogEnabled(false);
        PushManager.getInstance().initPush();
    }

    /**
     * The countdown starts before the dialog, so it keeps running while the terms are shown; the
     * dialog callbacks and checkCountDownFinished cover the case where it runs out first.
     */
    private void startSplash() {
        AppDebugConfig.debugMode = false;
        MyApplication.getInstance().setLoginListener(null);

        startCountDown();
        //如果是第一次启动，显示用户协议对话框
        if (isFirstOpenOrUpdated()) {
            showAgreementDialog();
        } else {
            initApp();
            mayJump = true;
        }
    }

    /**
     * A missing flag counts as a first launch, and a missing version code counts as 0. For
     * example, a stored lastVersionCode of 12 with a current version of 13 gives true.
     */
    private boolean isFirstOpenOrUpdated() {
        boolean isFirstOpenApp = PreferenceUtils.getBooleanOrDefault(this, "isFirstOpenApp", true);
        int lastVersionCode = PreferenceUtils.getIntOrDefault(this, "lastVersionCode", 0);

        //第一次启动或升级
        return isFirstOpenApp || (lastVersionCode < AppInfo.getVersionCode());
    }

    private void showAgreementDialog() {
        TextLinkBuilder link1 = new TextLinkBuilder("《服务协议》").setUnderline(false).setClickListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String text) {
                startActivity(WebActivity.createIntent(SplashActivity.this, ApiEndpoints.softwareLicensePageUrl, "服务条款"));
            }
        });

        TextLinkBuilder link2 = new TextLinkBuilder("《隐私政策》").setUnderline(false).setClickListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String text) {
                startActivity(WebActivity.createIntent(SplashActivity.this, ApiEndpoints.privacyPageUrl, "隐私政策"));
            }
        });

        List<TextLinkBuilder> links = new ArrayList<>();
        links.add(link1);
        links.add(link2);

        // Agree runs initApp, then the immediate countdown check, then enables the handler's jump.
        // Refuse clears mayJump and closes the screen, and the last callback closes the screen as
        // well.
        DialogHelper.showCustomerTipDialog(this, getString(R.string.agreement_dialog_title), getString(R.string.agreement_dialog),
                links, "同意", (dialog, which) -> {
                    initApp();
                    checkCountDownFinished();
                    mayJump = true;
                }, "暂不使用", (dialog, which) -> {
            mayJump = false;
            finish();
        }, dialog -> {
            finish();
        });
    }

    private void initMapSdk() {
        //初始化地图
        LocationHelper.getInstance().start();
    }

    /**
     * Can be reached more than once: from a handler tick, the skip button, an ad dismissal or an
     * ad error. Only the first call starts an activity and finishes this one; later calls return.
     */
    private void goToNextPage() {
        if (nextPageStarted) {
            return;
        }
        nextPageStarted = true;

        isSignatureValid();

        // Nothing here updates isFirstOpenApp or lastVersionCode, so the guide is chosen whenever
        // those stored values still mark a first launch or upgrade.
        if (isFirstOpenOrUpdated()) {  //第一次启动或升级
            startActivity(GuideActivity.newIntent(this));
        } else {
            startActivity(MainActivity.newIntent(this));
        }

        finish();
    }

    /**
     * 校验签名
     */
    public boolean isSignatureValid() {
        SignatureChecker checker = new SignatureChecker(getApplicationContext(), "MD5");
        //true - 运行在合法签名的包中，false - 运行在非合法签名的包中
        boolean result = checker.verify();

        return result;
    }

    @OnClick({R.id.iv_ad, R.id.layout_count_down})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad: //开屏广告
                // Needs a parsed banner, a loaded image and no navigation started. It sets
                // nextPageStarted itself and always opens MainActivity with the banner, skipping
                // the guide choice made in goToNextPage.
                if (bannerInfo != null && ivAd.getDrawable() != null && !nextPageStarted) {
                    nextPageStarted = true;
                    adClicked = true;
                    AppHelper.trackEvent(this, R.string.btn_startup_banner, null);
                    startActivity(MainActivity.newIntentWithBanner(this, bannerInfo));
                    finish();
                }
                break;

            case R.id.layout_count_down:  //开屏倒计时
                // Blocks the handler's zero-count jump; goToNextPage's own flag stops any
                // duplicate.
                adClicked = true;
                goToNextPage();
                break;
        }
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // An invalid signature shows a toast and closes the screen before the countdown or any
        // initialisation starts.
        if (isSignatureValid()) {
            startSplash();
        } else {
            ToastUtils2.showToast(this, "请使用正版软件");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages stops the self-reposting runnable and any pending
        // tick from reaching a destroyed activity.
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        super.onRequestError(apiName, code, message, error, args);
        // If the domain list fails, pmBaseUrl is stored as the domain and the token request still
        // follows.
        if (ApiEndpoints.domainListUrl.equals(apiName)) { //请求域名list
            PreferenceUtils.putString(this, "domain", ApiEndpoints.pmBaseUrl);
            requestAppConfig();
        } else if (ApiEndpoints.getLoginTokenUrl.equals(apiName)) {
            // Other token errors keep the stored login; only the invalid-token code clears it.
            if (code == LoginUtils.CODE_TOKEN_INVALID) {  //token已经失效
                LoginUtils.clearLoginInfo(this, false);
            }
        }
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        if (ApiEndpoints.domainListUrl.equals(apiName)) { //请求域名list
            List<DomainInfo> domainInfoList = JsonUtils.parseList(result, DomainInfo.class);

            // An empty or unparsable list keeps the stored domain, but requestAppConfig below runs
            // either way.
            if (domainInfoList != null && domainInfoList.size() > 0) {
                saveDomain(domainInfoList);
            }

            requestAppConfig();
        } else if (ApiEndpoints.getLoginTokenUrl.equals(apiName)) {
            // A non-empty body is saved as the token; an empty one clears the login.
            if (!TextUtils.isEmpty(result)) {
                LoginUtils.saveToken(this, result);
            } else {
                LoginUtils.clearLoginInfo(this, false);
            }
        }
    }

    /**
     * The weak reference only decides whether to act; the display and the count are read through
     * the enclosing instance's fields.
     */
    class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashActivity activity = activityRef.get();

            if (activity != null) {
                LogUtils.log("info===>" + countDown);

                //显示倒计时
                tvCountDown.setText(String.valueOf(countDown));
                // The value shown is the value before the decrement, so the screen counts from 6
                // down to 1 and the jump fires on the tick that shows 1.
                countDown--;

                if (countDown <= 0) {  //倒计时结束
                    //可以跳转页面并且没有点击广告或跳过
                    if (mayJump && !adClicked) {
                        goToNextPage();
                    }
                }

            }
        }
    }
}
