/*
 * Wraps the TTAdSdk ad SDK behind the host's loader interface, so the host can load and show
 * splash, rewarded, interstitial, full-screen, banner and feed ads. The usual order is initSDK,
 * then setContext, then load, then show with the same ad. setContext binds an Activity and builds
 * the ad-native client that every loader uses. load picks a private loader from the configured ad
 * type and reports through AdLoaderInterface. show takes the loaded SDK object from the
 * AdContainer, attaches SDK listeners that forward to the show listener, and displays it.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ad.config.AdConfigure;

import container.AdContainer;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.core.ad.SingleFeedAd;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdSize;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.enums.OrientationEnum;
import com.weltalin.ad.sdk.interfaces.AdLoaderFactoryInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseFeedInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdShowRewardInterface;
import com.weltalin.ad.sdk.interfaces.InitCallback;
import com.weltalin.ad.sdk.util.DensityUtils;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds one Activity, one ad-native client and the most recently shown banner, so
 * loads and shows made through the same instance share these fields.
 */
public class NYCSJAdLoader implements AdLoaderFactoryInterface {

    /**
     * Set only by setContext. Every load and show path reads it for the requested orientation, the
     * dp conversion, isFinishing checks and as the Activity that SDK show calls run in.
     */
    protected Activity mContext;


    /**
     * Created in setContext from the SDK's ad manager. Every load path calls it directly, so it
     * must be set before load runs.
     */
    TTAdNative ttManager;

    /**
     * The banner ad most recently passed to showBanner. The next showBanner call destroys it
     * before it handles the new banner.
     */
    TTNativeExpressAd mBannerViewCsj;


    /**
     * 构建sdk配置
     */
    private static TTAdConfig buildConfig(String appId) {
        // Each call builds a new config. The debug flag follows XCAdSDKApp.isDebug(), and
        // multi-process support stays off.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                // 使用 TextureView 播放视频
                .allowShowNotify(true) // 是否允许 sdk 展示通知栏提示
                .debug(XCAdSDKApp.isDebug())
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G) // 允许直接下载的网络状态集合
                .supportMultiProcess(false)// 是否支持多进程
                .useMediation(true)//是否开启mediation功能（聚合功能）
                .build();
    }

    /**
     * The result reaches initCallback in one of two ways: asynchronously through the SDK start
     * callback, or at once from the catch block if init or start throws. The platform is always
     * reported as PLATFORM_CSJ, whatever appId is given. A null initCallback is allowed and simply
     * gets no signal.
     */
    private void doInit(String mAppId, Context context, InitCallback initCallback) {
        final AdPlatformEnum mPlatform = AdPlatformEnum.PLATFORM_CSJ;
        try {
            // init receives the built config first and start runs after it. Success or failure
            // then comes from the callback and not from a return value.
            TTAdSdk.init(context, buildConfig(mAppId));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (initCallback != null) initCallback.success();
                }

                @Override
                public void fail(int code, String msg) {
                    if (initCallback != null) initCallback.fail(mPlatform, code, msg);
                }
            });

        } catch (Exception e) {
            // A synchronous exception becomes a failure with the ERR_INIT_THIRD_SDK id and the
            // exception's message as the text.
            if (initCallback != null)
                initCallback.fail(mPlatform, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), e.getMessage());
        }
    }

    @Override
    public void initSDK(String mAppId, Context context, InitCallback initCallback) {
        doInit(mAppId, context, initCallback);
    }

    @Override
    public void setContext(Activity mContext) {
        this.mContext = mContext;
        // The ad-native client is tied to this Activity. Calling this again replaces both the
        // Activity and the client for every later load and show.
        ttManager = TTAdSdk.getAdManager().createAdNative(this.mContext);
    }

    private void loadSplash(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdLoaderInterface loader) {

        // A null map, or a missing width or height key, ends the load at once with a failure. No
        // SDK request is made in that case.
        if (extraData == null
                || !extraData.containsKey("adContainerWidth")
                || !extraData.containsKey("adContainerHeight")) {
            loader.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(config.getPlatform(), adType));
            return;
        }
        // These casts unbox the values, so each one must be a boxed Integer. A Long or a Float
        // here throws ClassCastException, and the exception is not caught.
        int adContainerWidth = (int) extraData.get("adContainerWidth");
        int adContainerHeight = (int) extraData.get("adContainerHeight");
        // Timeout in milliseconds passed to loadSplashAd when the caller gives no fetchDelay; the
        // caller may override it with a boxed Integer.
        int fetchDelay = 5000;
        // With no fetchDelay key the request waits 5000 ms. If the map holds fetchDelay = 3000,
        // then 3000 is passed to loadSplashAd instead.
        if (extraData.containsKey("fetchDelay")) {
            fetchDelay = (int) extraData.get("fetchDelay");
        }

//      个性化模板广告需要传入期望广告view的宽、高,单位dp
        OrientationEnum mOrientationEnum = mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;
        final AdPlatformEnum mPlatform = config.getPlatform();
        String codeId = config.getPositionId();
        // Only SCREEN_ORIENTATION_LANDSCAPE counts as landscape; every other requested orientation
        // gives VERTICAL. The container size goes in as pixels for the image size, and after px2dp
        // as dp for the express size.
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId)
                .setOrientation(mOrientationEnum == OrientationEnum.PORTRAIT ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                .setImageAcceptedSize(adContainerWidth, adContainerHeight)
                .setExpressViewAcceptedSize(DensityUtils.px2dp(mContext, adContainerWidth), DensityUtils.px2dp(mContext, adContainerHeight))
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

//      加载开屏广告
        ttManager.loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // The CSJSplashAd handed to the loader is the object that showSplash later takes
                // back out of the AdContainer.
                loader.onLoadSuccess(csjSplashAd);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                loader.onLoadFail(sendSplshLoadError(mPlatform, adType, csjAdError));
            }

            // Render success sends nothing. The loader has already heard onLoadSuccess from the
            // load callback.
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // A render failure goes through the same onLoadFail path and the same error
                // mapping as a load failure.
                loader.onLoadFail(sendSplshLoadError(mPlatform, adType, csjAdError));
            }
        }, fetchDelay);
    }

    /**
     * Any other code is kept as it is. The SDK's code and message are wrapped in an AdError for
     * the given platform and ad type.
     */
    private AdError sendSplshLoadError(AdPlatformEnum mPlatform, AdType adType, CSJAdError csjAdError) {
        int errid = csjAdError.getCode();
        // 错误码 23 按无广告处理
        if (errid == 23) {
            return ErrorEnum.ERR_NO_AD.rsp(mPlatform, adType);
        }
        return AdError.build(mPlatform, adType, csjAdError.getCode(), csjAdError.getMsg());
    }

    private void loadRewarded(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdLoaderInterface loader) {

        // A rewarded load needs both the userId and extraData keys. If either is missing, or the
        // map is null, the load fails before any SDK call.
        if (extraData == null
                || !extraData.containsKey("userId")
                || !extraData.containsKey("extraData")) {
            loader.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(config.getPlatform(), adType));
            return;
        }
        // userId must be a String or the cast throws. The extraData value may be of any type,
        // because it is only serialized to JSON below.
        String userId = (String) extraData.get("userId");
        Object mExtraData = extraData.get("extraData");
        OrientationEnum mOrientationEnum = mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;
        // The extraData value is sent as the media extra, in JSON form through GsonUtils. The
        // express size is fixed at 1920 by 1920, whatever the screen size.
        AdSlot slot = new AdSlot.Builder().setCodeId(config.getPositionId())
                .setUserID(userId)//用户id
                .setMediaExtra(GsonUtils.gsonString(mExtraData)) //附加参数
                .setOrientation(mOrientationEnum == OrientationEnum.PORTRAIT ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                .setExpressViewAcceptedSize(1920, 1920) // 设置模板广告view的宽高
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        // Success is reported on the load callback and not on the cached callbacks. A caller may
        // therefore show the ad before its video has finished caching.
        ttManager.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                loader.onLoadSuccess(ttRewardVideoAd);
            }

            // Both cache-complete callbacks are empty, so the caller receives no caching signal.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            }

            @Override
            @Deprecated
            public void onRewardVideoCached() {
            }

            @Override
            public void onError(int i, String s) {
                loader.onLoadFail(AdError.build(config.getPlatform(), adType, i, s));
            }
        });
    }

    /**
     * Interstitials load through the full-screen video path with isFullScreen forced to false. A
     * null map is replaced by a new HashMap.
     */
    private void loadInterstital(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdLoaderInterface loader) {
        if (extraData == null) {
            extraData = new HashMap<>();
        }
        // This writes into the caller's map, so the caller's map still holds isFullScreen = false
        // after the call returns.
        extraData.put("isFullScreen", false);
        loadFullScreen(config, extraData, adType, loader);
    }

    private void loadFullScreen(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdLoaderInterface loader) {
        // A null map or a missing key means full screen. A present value must be a boxed Boolean.
        boolean isFullScreen = true;
        if (extraData != null && extraData.containsKey("isFullScreen")) {
            isFullScreen = (boolean) extraData.get("isFullScreen");
        }
        // Full screen uses 1920 by 1920. The interstitial path passes false and gets 300 by 450.
        final float mExpressViewWidth = (float) (isFullScreen ? 1920 : 300);
        final float mExpressViewHeight = (float) (isFullScreen ? 1920 : 450);
        OrientationEnum mOrientationEnum = mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;
        AdSlot slot = new AdSlot.Builder().setCodeId(config.getPositionId())
                .setOrientation(mOrientationEnum == OrientationEnum.PORTRAIT ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)//期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                // 设置模板广告view的宽高
                .setExpressViewAcceptedSize(mExpressViewWidth, mExpressViewHeight)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setSupportDeepLink(true)
                .build();

        // Only the load callback reports success. Both cache callbacks below are empty, just as in
        // the rewarded loader.
        ttManager.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                loader.onLoadFail(AdError.build(config.getPlatform(), adType, i, s));
            }

            //视频广告素材缓存完成
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            //视频广告素材缓存完成
            @Override
            @Deprecated
            public void onFullScreenVideoCached() {

            }

            //广告加载成功
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                loader.onLoadSuccess(ttFullScreenVideoAd);
            }
        });
    }

    /**
     * Feed loads need expressWidth and expressHeight in pixels. A missing key fails the load
     * before any request is sent.
     */
    private void loadFeed(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdLoaderInterface loader) {
        if (extraData == null
                || !extraData.containsKey("expressWidth")
                || !extraData.containsKey("expressHeight")) {
            loader.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(config.getPlatform(), config.getAdType()));
            return;
        }
        // These casts require boxed Float values. An Integer width such as 720 throws
        // ClassCastException, while 720f works.
        float mExpressWidth = (float) extraData.get("expressWidth");
        float mExpressHeight = (float) extraData.get("expressHeight");
        // With no adCount key one ad is requested. With adCount = 3 the slot asks for three, and
        // the SDK may return fewer.
        int mAdNum = 1;
        if (extraData.containsKey("adCount")) {
            mAdNum = (int) extraData.get("adCount");
        }
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(config.getPositionId())
                .setExpressViewAcceptedSize(DensityUtils.px2dp(mContext, mExpressWidth), DensityUtils.px2dp(mContext, mExpressHeight))//期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求用途为预加载
                .setAdCount(mAdNum)//请求广告数量
                .build();
        ttManager.loadFeedAd(mAdSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                loader.onLoadFail(AdError.build(config.getPlatform(), adType, i, s));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // The whole list of TTFeedAd objects goes to the loader as it is. showFeed later
                // expects the container to hold a List of SingleFeedAd, each wrapping one
                // TTFeedAd.
                loader.onLoadSuccess(list);
            }
        });
    }

    /**
     * A banner load needs an AdSize under the mSize key and asks for exactly one express ad.
     */
    private void loadBanner(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdLoaderInterface loader) {

        if (extraData == null
                || !extraData.containsKey("mSize")) {
            loader.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(config.getPlatform(), config.getAdType()));
            return;
        }

        AdSize mSize = (AdSize) extraData.get("mSize");
        // The size actually used is whatever AdSize.process returns for the configured measure
        // sign. Its width and height become the express size with no px2dp conversion.
        mSize = AdSize.process(mSize, config.getMeasureSign());
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(config.getPositionId())
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(mSize.getWidth(), mSize.getHeight()) //期望模板广告view的size
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求用途为预加载
                .build();
        ttManager.loadBannerExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                loader.onLoadFail(AdError.build(config.getPlatform(), adType, i, s));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first ad is used. A null or empty list throws inside the try and is
                // reported as ERR_NO_AD instead of being passed on.
                try {
                    loader.onLoadSuccess(list.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorEnum err = ErrorEnum.ERR_NO_AD;
                    Log.e(GsonUtils.gsonString(err.rsp(config.getPlatform(), adType)));
                    loader.onLoadFail(err.rsp(config.getPlatform(), adType));
                }
            }
        });
    }

    /**
     * The branch is chosen from config.getAdType(). The adType argument is only carried into error
     * reports.
     */
    @Override
    public void load(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdLoaderInterface loader) {
        switch (config.getAdType()) {
            case SPLASH:
                loadSplash(config, extraData, adType, loader);
                break;
            case REWARDED:
                loadRewarded(config, extraData, adType, loader);
                break;
            case INTERSTITIAL:
                loadInterstital(config, extraData, adType, loader);
                break;
            case FULLSCREEN:
                loadFullScreen(config, extraData, adType, loader);
                break;
            case BANNER:
                loadBanner(config, extraData, adType, loader);
                break;
            case FEED:
                loadFeed(config, extraData, adType, loader);
                break;
            // An unmatched type returns without calling the loader at all, so the caller gets
            // neither success nor failure.
            default:
                break;
        }
    }


    /**
     * The branch is chosen from config.getAdType(), just as in load, so the container must hold
     * the object type that the matching loader produced.
     */
    @Override
    public void show(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdContainer container
            , AdShowBaseInterface showListener) {
        switch (config.getAdType()) {
            case SPLASH:
                showSplash(config, extraData, adType, container, showListener);
                break;
            case REWARDED:
                showRewarded(config, extraData, adType, container, showListener);
                break;
            case INTERSTITIAL:
                showInterstitial(config, extraData, adType, container, showListener);
                break;
            case FULLSCREEN:
                showFullScreen(config, extraData, adType, container, showListener);
                break;
            case BANNER:
                showBanner(config, extraData, adType, container, showListener);
                break;
            case FEED:
                showFeed(config, extraData, adType, container, showListener);
                break;
            default:
                break;
        }
    }

    /**
     * The container's ad must be the CSJSplashAd from loadSplash. The host ViewGroup comes from
     * the mContainer key.
     */
    private void showSplash(AdConfigure config
            , Map<String, Object> extraData, AdType adType
            , AdContainer container, AdShowBaseInterface showListener) {
        if (extraData == null || !extraData.containsKey("mContainer")) {
            showListener.onShowFail(ErrorEnum.ERR_LOAD.rsp(AdPlatformEnum.PLATFORM_CSJ, adType));
            return;
        }
        ViewGroup mContainer = (ViewGroup) extraData.get("mContainer");

        CSJSplashAd mSplashAdCsj = (CSJSplashAd) container.getAd();
        // While the Activity is finishing, nothing is added and no listener is set, so
        // showListener gets no callback at all.
        if (!mContext.isFinishing()) {
            //添加开屏广告view
            mContainer.addView(mSplashAdCsj.getSplashView());
            // The listener is attached after the splash view is added to the container. Show,
            // click and close events all flow to showListener from here.
            mSplashAdCsj.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                @Override
                public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                    showListener.onAdShown(csjSplashAd);
                }

                @Override
                public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                    showListener.onAdClick(csjSplashAd);
                }

                // Every close is reported as onAdDismissed, and the int close type is ignored.
                @Override
                public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                    showListener.onAdDismissed(csjSplashAd);
                }
            });
        }
    }

    /**
     * No extraData keys are needed here. The container must hold the TTRewardVideoAd produced by
     * loadRewarded.
     */
    private void showRewarded(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdContainer container, AdShowBaseInterface showListener) {
        TTRewardVideoAd mttRewardVideoAd = (TTRewardVideoAd) container.getAd();

        // The interaction listener is set before showRewardVideoAd, so that onAdShow and the later
        // events are not missed.
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                showListener.onAdShown(mttRewardVideoAd);
            }

            @Override
            public void onAdVideoBarClick() {
                showListener.onAdClick(mttRewardVideoAd);
            }

            @Override
            public void onAdClose() {
                showListener.onAdDismissed(mttRewardVideoAd);
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
                // Completion is forwarded only when the listener also implements
                // AdShowRewardInterface. Other listeners never see it.
                if (showListener instanceof AdShowRewardInterface) {
                    ((AdShowRewardInterface) showListener).onAdCompleted(mttRewardVideoAd);
                }
            }

            @Override
            public void onVideoError() {
                // A playback error is logged as JSON and then sent to onShowFail with
                // ERR_VIDEO_PLAY. The SDK gives no code of its own here.
                ErrorEnum err = ErrorEnum.ERR_VIDEO_PLAY;
                Log.e(GsonUtils.gsonString(err.rsp(config.getPlatform(), adType)));
                showListener.onShowFail(err.rsp(config.getPlatform(), adType));
            }

            //奖励验证回调
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // Only the ad is forwarded to onRewarded. The verify flag, the amount, the name
                // and the error fields are not passed on.
                if (showListener instanceof AdShowRewardInterface) {
                    ((AdShowRewardInterface) showListener).onRewarded(mttRewardVideoAd);
                }
            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onRewardArrived(boolean b, int i, Bundle bundle) {

            }
        });
        // The show runs in the bound Activity, with the customize-scenes constant and a null scene
        // name.
        mttRewardVideoAd.showRewardVideoAd(mContext, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, null);
    }

    private void showInterstitial(AdConfigure config
            , Map<String, Object> extraData, AdType adType, AdContainer container, AdShowBaseInterface showListener) {
        // Interstitials were loaded as full-screen video ads, so they are shown through the same
        // full-screen path.
        showFullScreen(config, extraData, adType, container, showListener);
    }

    private void showFullScreen(AdConfigure config
            , Map<String, Object> extraData, AdType adType, AdContainer container, AdShowBaseInterface showListener) {
        // The container's ad must be a TTFullScreenVideoAd, from either loadFullScreen or
        // loadInterstital.
        TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) container.getAd();
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                showListener.onAdShown(ttFullScreenVideoAd);
            }

            @Override
            public void onAdVideoBarClick() {
                showListener.onAdClick(ttFullScreenVideoAd);
            }

            @Override
            public void onAdClose() {
                showListener.onAdDismissed(ttFullScreenVideoAd);
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
                // Only reward-capable listeners hear about completion. Skips are not reported to
                // any listener.
                if (showListener instanceof AdShowRewardInterface) {
                    ((AdShowRewardInterface) showListener).onAdCompleted(ttFullScreenVideoAd);
                }
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        // The listener is already attached when this call starts playback in the bound Activity.
        ttFullScreenVideoAd.showFullScreenVideoAd(mContext, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, null);
    }

    /**
     * The method only wires callbacks and then announces readiness. Drawing happens later, when
     * the caller calls render for each ad and adds the view from getAdFeedView.
     */
    private void showFeed(AdConfigure config
            , Map<String, Object> extraData
            , AdType adType, AdContainer container
            , AdShowBaseInterface showListener) {
        // The container must hold a List of SingleFeedAd, each wrapping one TTFeedAd. The cast on
        // each element throws if another type is found.
        List<SingleFeedAd> list = (List<SingleFeedAd>) container.getAd();
        for (SingleFeedAd singleFeedAd : list) {
            TTNativeAd mTTFeedAd = (TTFeedAd) singleFeedAd.getAd();
            // Render success does nothing here. Render failure is logged and then sent to
            // onShowFail, once for each failing ad.
            mTTFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                @Override
                public void onRenderSuccess(View view, float v, float v1, boolean b) {

                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    Log.e(GsonUtils.gsonString(AdError.build(config.getPlatform(), adType, i, s)));
                    showListener.onShowFail(AdError.build(config.getPlatform(), adType, i, s));
                }

                @Override
                public void onAdClick() {
                    showListener.onAdClick(singleFeedAd);
                }

                @Override
                public void onAdShow() {
                    showListener.onAdShown(singleFeedAd);
                }
            });

            // Dislike events carry the SingleFeedAd wrapper. They reach only listeners that
            // implement AdShowBaseFeedInterface.
            mTTFeedAd.setDislikeCallback(mContext, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                    if (showListener instanceof AdShowBaseFeedInterface) {
                        ((AdShowBaseFeedInterface) showListener).onDislikeShown(singleFeedAd);
                    }
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if (showListener instanceof AdShowBaseFeedInterface) {
                        ((AdShowBaseFeedInterface) showListener).onDislikeSelected(singleFeedAd, value);
                    }
                }

                @Override
                public void onCancel() {
                    if (showListener instanceof AdShowBaseFeedInterface) {
                        ((AdShowBaseFeedInterface) showListener).onDislikeDismissed(singleFeedAd);
                    }
                }
            });
        }
        // onAdReady runs after every ad in the list has its listeners. With an empty list it still
        // runs, and it receives that empty list.
        if (showListener instanceof AdShowBaseFeedInterface) {
            ((AdShowBaseFeedInterface) showListener).onAdReady(list);
        }
    }

    /**
     * Starts rendering of a single TTFeedAd. rootView and renderListener play no part, and any
     * exception, such as a failed cast, is swallowed with no signal.
     */
    @Override
    public void render(ViewGroup rootView, Object ad, Object renderListener) {
        try {
            TTFeedAd mTTFeedAd = (TTFeedAd) ad;
            mTTFeedAd.render();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the feed ad's own view, which is meant to be used after render. A failed cast or
     * call prints the stack trace and returns null.
     */
    @Override
    public View getAdFeedView(Context mContext, Object showAd, Map<String, Object> extraData) {
        try {

            TTFeedAd mTTFeedAd = (TTFeedAd) showAd;
            return mTTFeedAd.getAdView();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showBanner(AdConfigure config, Map<String, Object> extraData, AdType adType, AdContainer container, AdShowBaseInterface showListener) {
        // The previous banner is destroyed first, before the checks below, so this happens even
        // when this call then fails on a missing container.
        if (mBannerViewCsj != null) {
            mBannerViewCsj.destroy();
        }

        // A missing mContainer key means there is nowhere to place the banner, so the show fails
        // with ERR_LOAD.
        if (extraData == null || !extraData.containsKey("mContainer")) {
            showListener.onShowFail(ErrorEnum.ERR_LOAD.rsp(config.getPlatform(), adType));
            return;
        }
        ViewGroup mContainer = (ViewGroup) extraData.get("mContainer");


        TTNativeExpressAd expressAd = (TTNativeExpressAd) container.getAd();
        // The banner is stored here so the next showBanner call can destroy it.
        this.mBannerViewCsj = expressAd;

        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                showListener.onAdClick(view);
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            //模版渲染成功的回调方法
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Replaces old banner views with the rendered view only while the Activity is
                // alive; onAdShown is still reported either way.
                if (!mContext.isFinishing()) {
                    // The container is cleared first so that it ends up holding only the rendered
                    // view.
                    mContainer.removeAllViews();
                    mContainer.addView(view);
                }
                showListener.onAdShown(view);
            }

            //模版渲染失败的回调方法
            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.e(GsonUtils.gsonString(AdError.build(config.getPlatform(), adType, i, s)));
                showListener.onShowFail(AdError.build(config.getPlatform(), adType, i, s));
            }
        });
        // Dislike events carry the express ad itself. They reach only listeners that implement
        // AdShowBaseFeedInterface.
        expressAd.setDislikeCallback(mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                if (showListener instanceof AdShowBaseFeedInterface) {
                    ((AdShowBaseFeedInterface) showListener).onDislikeShown(expressAd);
                }
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // A selected dislike clears the banner from the container before the listener
                // hears about it.
                mContainer.removeAllViews();
                if (showListener instanceof AdShowBaseFeedInterface) {
                    ((AdShowBaseFeedInterface) showListener).onDislikeSelected(expressAd, value);
                }
            }

            @Override
            public void onCancel() {
                if (showListener instanceof AdShowBaseFeedInterface) {
                    ((AdShowBaseFeedInterface) showListener).onDislikeDismissed(expressAd);
                }
            }
        });
        // The express view is added at construction time and before render finishes;
        // onRenderSuccess then replaces the container's views with the rendered view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mContainer.addView(expressAd.getExpressAdView(), params);
        // render starts template rendering. Its outcome arrives through onRenderSuccess or
        // onRenderFail on the listener set above.
        expressAd.render();
    }
}
