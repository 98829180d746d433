/*
 * Adapts the GDT ad SDK (GDTAdSdk and the com.qq.e ad classes) to the AdLoaderFactoryInterface
 * contract. initSDK starts the SDK, load builds and fetches one SDK ad object for the requested
 * format, and show displays the ad object held in an AdContainer. Both load and show dispatch on
 * adConfigure.getAdType() to a load/show pair per format, and full-screen reuses the interstitial
 * pair. Each load path wires an SDK listener that turns SDK events into onLoadSuccess/onLoadFail
 * on the loader and into shown, click, dismiss, reward and show-failure events on
 * AdLoadAndShowBaseInterface. setContext must run before any load, since every SDK ad object is
 * built with the stored Activity.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltalin.ad.sdk.core.ad.SingleFeedAd;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.interfaces.AdLoadAndShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderFactoryInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.InitCallback;
import com.weltalin.ad.sdk.util.DensityUtils;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import app.ad.config.AdConfigure;

import container.AdContainer;
import listener.AdInterstitialListener;
import listener.AdRewardListener;
import listener.AdSplashListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优量汇广告加载器
 */
public class NYYLHAdLoader implements AdLoaderFactoryInterface {

    /**
     * Activity handed to every SDK ad constructor and to the interstitial show calls; it stays
     * null until setContext runs.
     */
    protected Activity mContext;
    /**
     * Banner view from the most recent loadBanner; each new banner load destroys the previous one
     * before replacing it, and the banner listener reads this field at the moment its callbacks
     * fire.
     */
    private UnifiedBannerView mViewYlh;

    @Override
    public void setContext(Activity context) {
        this.mContext = context;
    }

    @Override
    public void initSDK(String platformAppIdYlh, Context applicationContext, InitCallback initCallback) {
        doInit(applicationContext, platformAppIdYlh, initCallback);
    }

    /**
     * Initialises the SDK with the app id and reports the outcome through initCallback; an
     * exception thrown during init is reported through fail with ERR_INIT_THIRD_SDK and the
     * exception message.
     */
    private static void doInit(Context applicationContext, String platformAppIdYlh, InitCallback initCallback) {
        AdPlatformEnum currentPlatform = AdPlatformEnum.PLATFORM_YLH;
        try {
            GDTAdSdk.init(applicationContext, platformAppIdYlh);
            initCallback.success();
        } catch (Exception error) {
            error.printStackTrace();
            if (initCallback != null) {
                initCallback.fail(currentPlatform, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), error.getMessage());
            }
        }
    }

    @Override
    public void load(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdLoaderInterface loader) {
        // The branch is picked from adConfigure.getAdType(); the adType argument is only passed
        // along into error reports. A type without a case here returns without calling loader at
        // all.
        switch (adConfigure.getAdType()) {
            case FEED:
                loadFeed(adConfigure, params, adType, loader);
                break;
            case SPLASH:
                loadSplash(adConfigure, params, adType, loader);
                break;
            case REWARDED:
                loadRewarded(adConfigure, params, adType, loader);
                break;
            case INTERSTITIAL:
                loadInterstitial(adConfigure, params, adType, loader);
                break;
            case FULLSCREEN:
                loadFullScreen(adConfigure, params, adType, loader);
                break;
            case BANNER:
                loadBanner(adConfigure, params, adType, loader);
                break;
        }
    }

    @Override
    public void show(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdContainer adContainer, AdShowBaseInterface showCallback) {
        // Dispatches on adConfigure.getAdType() like load, so the configure given here must carry
        // the type the ad in adContainer was loaded with, because each show method casts
        // adContainer.getAd() to that format's SDK class.
        switch (adConfigure.getAdType()) {
            case FEED:
                showFeed(adConfigure, params, adType, adContainer, showCallback);
                break;
            case SPLASH:
                showSplash(adConfigure, params, adType, adContainer, showCallback);
                break;
            case REWARDED:
                showRewarded(adConfigure, params, adType, adContainer, showCallback);
                break;
            case INTERSTITIAL:
                showInterstitial(adConfigure, params, adType, adContainer, showCallback);
                break;
            case FULLSCREEN:
                showFullScreen(adConfigure, params, adType, adContainer, showCallback);
                break;
            case BANNER:
                showBanner(adConfigure, params, adType, adContainer, showCallback);
                break;
        }
    }


    /*----------------------------------SPLASH-----------------------------------------*/


    /**
     * 加载开屏
     */
    private void loadSplash(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdLoaderInterface loader) {
        // fetchDelay defaults to 5000 ms and is passed as-is to SplashAD; a value in params must be
        // a boxed Integer or the cast throws.
        int fetchDelay = 5000;
        if (params != null && params.containsKey("fetchDelay")) {
            fetchDelay = (Integer) params.get("fetchDelay");
        }
        // isLoad splits SDK errors by phase: an onNoAD before onADLoaded is a load failure, one
        // after it is a show failure. Event callbacks reach the loader only when it also
        // implements AdLoadAndShowBaseInterface.
        AdSplashListener splashListener = new AdSplashListener() {

            private boolean isLoad = false;

            @Override
            public void onADDismissed() {
                if (loader instanceof AdLoadAndShowBaseInterface) ((AdLoadAndShowBaseInterface) loader).onAdDismissed(getAd());
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e(GsonUtils.gsonString(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg())));
                if (!isLoad) loader.onLoadFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg()));
                else {
                    if (loader instanceof AdLoadAndShowBaseInterface) {
                        ((AdLoadAndShowBaseInterface) loader).onShowFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                if (loader instanceof AdLoadAndShowBaseInterface) ((AdLoadAndShowBaseInterface) loader).onAdClick(getAd());
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
                if (loader instanceof AdLoadAndShowBaseInterface) ((AdLoadAndShowBaseInterface) loader).onAdShown(getAd());
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                isLoad = true;
                // Passes getAd(), the SplashAD attached through setAd below, so the container
                // later holds the object that showSplash casts back.
                loader.onLoadSuccess(getAd());
            }
        };
        // The Activity, the placement id from adConfigure, the listener and the fetch timeout go
        // into the constructor; nothing is fetched until fetchAdOnly.
        SplashAD splashAd = new SplashAD(mContext, adConfigure.getPositionId(), splashListener, fetchDelay);
        // Attached before fetchAdOnly, so getAd() already returns this ad when the first callback
        // arrives. fetchAdOnly loads without displaying; display happens in showSplash.
        splashListener.setAd(splashAd);
        splashAd.fetchAdOnly();
    }

    /**
     * 展示开屏
     */
    private void showSplash(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdContainer adContainer, AdShowBaseInterface showCallback) {
        // A container view under the key mContainer is required; without params or that key the
        // show fails at once with ERR_NOT_READY and the splash is not displayed.
        if (params == null || !params.containsKey("mContainer")) {
            showCallback.onShowFail(ErrorEnum.ERR_NOT_READY.rsp(AdPlatformEnum.PLATFORM_YLH, adType));
            return;
        }
        ViewGroup container = (ViewGroup) params.get("mContainer");
        // The cast requires the container to hold the SplashAD that loadSplash handed to
        // onLoadSuccess.
        SplashAD splashAd = (SplashAD) adContainer.getAd();
        // The win notice carries the ad's own eCPM, is sent only when the container marks this ad
        // as the winner, and goes out before showAd.
        if (adContainer.isWin()) {
            // 计费统计回调上报
            splashAd.sendWinNotification(splashAd.getECPM());
        }
        splashAd.showAd(container);
    }


    /*----------------------------------REWARDED-----------------------------------------*/


    /**
     * 加载激励
     */
    private void loadRewarded(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdLoaderInterface loader) {
        String userId = "";
        Map extraDataMap = new HashMap<String, String>();
        Object extraData;
        // userId and extraData are read only when both keys are present; otherwise userId stays
        // empty and server-side verification is not configured. A value under userId must be a
        // String or the cast throws.
        if (params != null && params.containsKey("userId") && params.containsKey("extraData")) {
            userId = (String) params.get("userId");
            extraData = params.get("extraData");
        } else {
            extraData = extraDataMap;
        }
        AdRewardListener adRewardListener = new AdRewardListener() {
            // Same load/show split as the splash listener: onError before onADLoad goes to
            // onLoadFail, after it to onShowFail.
            private boolean isLoad = false;

            @Override
            public void onReward(Map<String, Object> map) {
                ((AdLoadAndShowBaseInterface) loader).onRewarded(getAd());
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onADShow() {
                if (loader instanceof AdLoadAndShowBaseInterface)
                    ((AdLoadAndShowBaseInterface) loader).onAdShown(getAd());
            }

            @Override
            public void onADClick() {
                if (loader instanceof AdLoadAndShowBaseInterface)
                    ((AdLoadAndShowBaseInterface) loader).onAdClick(getAd());
            }

            @Override
            public void onVideoComplete() {
                ((AdLoadAndShowBaseInterface) loader).onAdCompleted(getAd());
            }

            @Override
            public void onADClose() {
                if (loader instanceof AdLoadAndShowBaseInterface)
                    ((AdLoadAndShowBaseInterface) loader).onAdDismissed(getAd());
            }

            @Override
            public void onError(AdError adError) {
                Log.e(GsonUtils.gsonString(adError));
                Log.e(GsonUtils.gsonString(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, (adError.getErrorCode()), adError.getErrorMsg())));
                if (!isLoad) {
                    loader.onLoadFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, (adError.getErrorCode()), adError.getErrorMsg()));
                } else {
                    ((AdLoadAndShowBaseInterface) loader).onShowFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, (adError.getErrorCode()), adError.getErrorMsg()));
                }
            }

            @Override
            public void onADLoad() {
                // Set before reporting success so any later onError is treated as a show failure.
                isLoad = true;
                loader.onLoadSuccess(getAd());
            }

            @Override
            public void onVideoCached() {
            }
        };
        // The constructor receives the listener whose setAd follows and whose isLoad flag routes
        // errors.
        RewardVideoAD rewardVideoAD = new RewardVideoAD(mContext, adConfigure.getPositionId(), adRewardListener, true);
        // Attached before loadAD so getAd() resolves in every callback.
        adRewardListener.setAd(rewardVideoAD);
        // Verification options are set only for a non-empty userId, and TextUtils.isEmpty treats
        // null as empty. The custom data is extraData serialised through GsonUtils.gsonString.
        if (!TextUtils.isEmpty(userId)) {
            ServerSideVerificationOptions serverSideVerificationOptions = new ServerSideVerificationOptions.Builder().setUserId(userId).setCustomData(GsonUtils.gsonString(extraData)).build();
            rewardVideoAD.setServerSideVerificationOptions(serverSideVerificationOptions);
        }
        rewardVideoAD.loadAD();
    }

    /**
     * 展示激励
     */
    private void showRewarded(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdContainer adContainer, AdShowBaseInterface showCallback) {
        // The cast requires the container to hold the RewardVideoAD that loadRewarded handed to
        // onLoadSuccess.
        RewardVideoAD rewardVideoAd = (RewardVideoAD) adContainer.getAd();
        // An ad that is no longer valid is reported to showCallback as not ready.
        if (rewardVideoAd.isValid()) {
            if (adContainer.isWin()) {
                // 计费统计回调上报
                rewardVideoAd.sendWinNotification(rewardVideoAd.getECPM());
            }
            // Reward, completion and close events arrive through the listener built in
            // loadRewarded, not through showCallback.
            rewardVideoAd.showAD();
        } else {
            showCallback.onShowFail(ErrorEnum.ERR_NOT_READY.rsp(AdPlatformEnum.PLATFORM_YLH, adType));
        }
    }


    /*----------------------------------INTERSTITIAL-----------------------------------------*/


    /**
     * 加载插屏
     */
    private void loadInterstitial(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdLoaderInterface loader) {
        boolean isHalf = false;
        if (params != null && params.containsKey("isHalf")) {
            isHalf = (Boolean) params.get("isHalf");
        }
        // Unlike the splash and reward listeners, this one has no load-phase flag: onNoAD always
        // reports a load failure and onRenderFail always a show failure.
        AdInterstitialListener adInterstitialListener = new AdInterstitialListener() {
            @Override
            public void onADReceive() {
                // Load success is reported on onADReceive; onVideoCached does nothing, so video
                // caching is not awaited before success.
                loader.onLoadSuccess(getAd());
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                loader.onLoadFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
                ((AdLoadAndShowBaseInterface) loader).onAdShown(getAd());
            }

            @Override
            public void onADClicked() {
                ((AdLoadAndShowBaseInterface) loader).onAdClick(getAd());
            }

            @Override
            public void onADClosed() {
                ((AdLoadAndShowBaseInterface) loader).onAdDismissed(getAd());
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onRenderFail() {
                Log.e(GsonUtils.gsonString(ErrorEnum.ERR_RENDER.rsp(adConfigure.getPlatform(), adType)));
                ((AdLoadAndShowBaseInterface) loader).onShowFail(ErrorEnum.ERR_RENDER.rsp(adConfigure.getPlatform(), adType));
            }
        };
        UnifiedInterstitialAD interstitialAd = new UnifiedInterstitialAD(mContext, adConfigure.getPositionId(), adInterstitialListener);
        // Attached before loading so getAd() returns this ad in every callback.
        adInterstitialListener.setAd(interstitialAd);
        // Half-screen or full-screen loading is decided by adConfigure.isNotFullScreen(), and
        // showInterstitial repeats the same test so the show call matches the load call.
        if (adConfigure.isNotFullScreen()) {
            interstitialAd.loadAD();    // 半屏
        } else {
            interstitialAd.loadFullScreenAD();  // 全屏
        }
    }

    /**
     * 展示插屏
     */
    private void showInterstitial(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdContainer adContainer, AdShowBaseInterface showCallback) {
        // autoPlayMuted defaults to false; a value under that key must be a Boolean or the cast
        // throws.
        boolean autoPlayMuted = false;
        if (params != null && params.containsKey("autoPlayMuted")) {
            autoPlayMuted = (boolean) params.get("autoPlayMuted");
        }
        // The cast requires the container to hold the UnifiedInterstitialAD built in
        // loadInterstitial, which also serves full-screen loads.
        UnifiedInterstitialAD interstitialAd = (UnifiedInterstitialAD) adContainer.getAd();
        if (adContainer.isWin()) {
            // 计费统计回调上报
            interstitialAd.sendWinNotification(interstitialAd.getECPM());
        }
        // The video option and the media listener are both set before the show call, so they apply
        // to this showing.
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(autoPlayMuted)
                .setAutoPlayPolicy(1).setDetailPageMuted(false).build();
        interstitialAd.setVideoOption(videoOption);
        // Video-phase events go to showCallback here, while exposure, click and close go to the
        // loader through the listener set up in loadInterstitial.
        UnifiedInterstitialMediaListener ad = new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady(long videoDuration) {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoComplete() {
                showCallback.onAdCompleted(interstitialAd);
            }

            @Override
            public void onVideoError(AdError adError) {
                Log.e(GsonUtils.gsonString(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg())));
                showCallback.onShowFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onVideoPageOpen() {
            }

            @Override
            public void onVideoPageClose() {
            }
        };
        interstitialAd.setMediaListener(ad);
        // Must match the load branch in loadInterstitial, which uses the same isNotFullScreen
        // test.
        if (adConfigure.isNotFullScreen()) {
            interstitialAd.show(mContext);
        } else {
            interstitialAd.showFullScreenAD(mContext);
        }
    }


    /*----------------------------------FULL SCREEN-----------------------------------------*/


    private void loadFullScreen(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdLoaderInterface loader) {
        // Builds a fresh params map with isHalf false and delegates; the caller's params are not
        // forwarded to loadInterstitial.
        Map<String, Object> map = new HashMap<>();
        map.put("isHalf", false);
        loadInterstitial(adConfigure, map, adType, loader);
    }

    private void showFullScreen(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdContainer adContainer, AdShowBaseInterface showCallback) {
        // Full-screen ads are loaded as UnifiedInterstitialAD and shown through the interstitial path.
        showInterstitial(adConfigure, params, adType, adContainer, showCallback);
    }


    /*----------------------------------FEED-----------------------------------------*/


    /**
     * 加载信息流
     */
    private void loadFeed(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdLoaderInterface loader) {
        float expressHeight;
        float expressWidth;
        boolean autoPlayMuted;
        int adCount;
        try {
            // All four values are required. A missing key, null params or a value of another box
            // type, for example a Double under expressHeight, throws, and the catch turns any of
            // these into onLoadFail.
            expressHeight = (float) params.get("expressHeight");
            expressWidth = (float) params.get("expressWidth");
            autoPlayMuted = (boolean) params.get("autoPlayMuted");
            adCount = (int) params.get("adCount");
        } catch (Exception error) {
            loader.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(adConfigure.getPlatform(), adConfigure.getAdType()));
            return;
        }
        // Sizes arrive in pixels and go through DensityUtils.px2dp before reaching ADSize; the
        // width is truncated to int.
        int width = (int) DensityUtils.px2dp(mContext, expressWidth);
        float height = DensityUtils.px2dp(mContext, expressHeight);
        // A converted height of exactly 0 selects WRAP_CONTENT; any other value is truncated, e.g.
        // 250.7 becomes 250.
        ADSize adSize = new ADSize(width, height == 0.0F ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) height);
        NativeExpressAD adManager = new NativeExpressAD(mContext, adSize, adConfigure.getPositionId(),
                new NativeExpressAD.NativeExpressADListener() {

                    // The loaded views, each wrapped, for the click and close lookups below.
                    private final List<SingleFeedAd> feedAds = new ArrayList<>();

                    // Each view is wrapped in a SingleFeedAd for the lookups below, but the raw
                    // list of views is what goes to onLoadSuccess.
                    @Override
                    public void onADLoaded(List<NativeExpressADView> nativeExpressADViewList) {
                        for (NativeExpressADView view : nativeExpressADViewList) {
                            feedAds.add(new SingleFeedAd(view, adConfigure.getPlatform()));
                        }
                        loader.onLoadSuccess(nativeExpressADViewList);
                    }

                    // Render failures, which follow render() being called through the render
                    // method below, are reported to the loader as load failures.
                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        Log.e(GsonUtils.gsonString(ErrorEnum.ERR_RENDER.rsp(adConfigure.getPlatform(), adType)));
                        loader.onLoadFail(ErrorEnum.ERR_RENDER.rsp(adConfigure.getPlatform(), adType));
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    }

                    // Exposure passes the raw view, while click and close pass its SingleFeedAd
                    // wrapper.
                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        ((AdLoadAndShowBaseInterface) loader).onAdShown(nativeExpressADView);
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        // Finds the wrapper by reference equality with the view; a view that did
                        // not arrive through this listener's onADLoaded produces no click
                        // callback.
                        int len = feedAds.size();
                        for (int i = 0; i < len; i++) {
                            if (feedAds.get(i).getAd() == nativeExpressADView) {
                                ((AdLoadAndShowBaseInterface) loader).onAdClick(feedAds.get(i));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        // Same reference lookup as onADClicked; the wrapper stays in feedAds after
                        // the close is reported.
                        int len = feedAds.size();
                        for (int i = 0; i < len; i++) {
                            if (feedAds.get(i).getAd() == nativeExpressADView) {
                                ((AdLoadAndShowBaseInterface) loader).onAdDismissed(feedAds.get(i));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        loader.onLoadFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg()));
                    }
                });
        // Video settings are applied before loadAD so they govern the ads requested next.
        adManager.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(autoPlayMuted)
                .setAutoPlayPolicy(1)
                .setDetailPageMuted(false)
                .build());
        // Requests adCount ads; the delivered views arrive as one list in onADLoaded.
        adManager.loadAD(adCount);
    }

    @Override
    public View getAdFeedView(Context context, Object ad, Map<String, Object> params) {
        // Returns the ad object itself as the view, since feed ads are delivered as
        // NativeExpressADView; a non-View object makes the cast throw and yields null, and a null
        // ad passes through as null.
        try {
            return (View) ad;
        } catch (Exception error) {
            return null;
        }
    }

    @Override
    public void render(ViewGroup container, Object adFeedView, Object ad) {
        // Only adFeedView is used and it must be a NativeExpressADView. Any exception, including a
        // wrong type, is swallowed, so nothing is reported from here; the render outcome reaches
        // the loader through onRenderFail in loadFeed.
        try {
            NativeExpressADView adView = (NativeExpressADView) adFeedView;
            adView.render();
        } catch (Exception error) {
        }
    }

    private void showFeed(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdContainer adContainer, AdShowBaseInterface showCallback) {
    }


    /*----------------------------------BANNER-----------------------------------------*/


    /**
     * 加载横幅
     */
    private void loadBanner(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdLoaderInterface loader) {
        // Callbacks read mViewYlh when they fire rather than a captured copy, so they report
        // whichever banner the field holds at that moment.
        UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                loader.onLoadFail(com.weltalin.ad.sdk.core.rsp.AdError.build(adConfigure.getPlatform(), adType, adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                loader.onLoadSuccess(mViewYlh);
            }

            @Override
            public void onADExposure() {
                ((AdLoadAndShowBaseInterface) loader).onAdShown(mViewYlh);
            }

            @Override
            public void onADClosed() {
                ((AdLoadAndShowBaseInterface) loader).onAdDismissed(mViewYlh);
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
                ((AdLoadAndShowBaseInterface) loader).onAdClick(mViewYlh);
            }
        };
        // The previous banner is destroyed before a new one replaces it, so one banner view is
        // held at a time.
        if (mViewYlh != null) mViewYlh.destroy();
        mViewYlh = new UnifiedBannerView(mContext, adConfigure.getPositionId(), bannerListener);
        // loadAD fetches the banner; it is placed on screen by showBanner.
        mViewYlh.loadAD();
    }

    /**
     * 展示横幅
     */
    private void showBanner(AdConfigure adConfigure, Map<String, Object> params, AdType adType, AdContainer adContainer, AdShowBaseInterface showCallback) {
        // All three params are required; if any is missing or mistyped, or params is null, the
        // method returns without calling showCallback and nothing is shown.
        int mSlideInterval;
        ViewGroup mContainer;
        int mContainerWidth;
        try {
            mSlideInterval = (int) params.get("mSlideInterval");
            mContainer = (ViewGroup) params.get("mContainer");
            mContainerWidth = (int) params.get("mContainerWidth");
        } catch (Exception ignored) {
            return;
        }
        // The cast requires the container to hold the UnifiedBannerView that loadBanner reported
        // through onLoadSuccess.
        UnifiedBannerView unifiedBanner = (UnifiedBannerView) adContainer.getAd();
        if (adContainer.isWin()) {
            // 计费统计回调上报
            unifiedBanner.sendWinNotification(unifiedBanner.getECPM());
        }
        //设置广告轮播时间，单位为s
        unifiedBanner.setRefresh(mSlideInterval / 1000);
        // The refresh value above uses integer division: 30000 ms gives 30 s and anything under
        // 1000 ms gives 0. Existing children are then removed so the banner is the container's
        // only child.
        mContainer.removeAllViews();
        // Height follows a fixed 6.4 to 1 width-to-height ratio, rounded up: a 1080 px wide
        // container gets 1080 / 6.4 = 168.75, so 169.
        mContainer.addView(unifiedBanner, new LinearLayout.LayoutParams(mContainerWidth, (int) Math.ceil(mContainerWidth / 6.4f)));
    }

}
