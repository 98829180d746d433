/*
 * Adapts the KsAdSDK to the app's ad-loader factory contract. initSDK configures and starts the
 * SDK. load dispatches on the configured ad type to a private loader that builds a KsScene from
 * the position id and hands the fetched ad object to AdLoaderInterface. show dispatches the same
 * way to a private method that takes the loaded object back out of AdContainer, routes the SDK's
 * interaction callbacks to AdShowBaseInterface, and displays the ad. setContext must run before
 * splash, rewarded, interstitial or fullscreen loads and shows, because those read the requested
 * orientation from, or display on, the shared mContext activity.
 */
package com.weltalin.ad.sdk.core.loader;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import container.AdContainer;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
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
import com.weltalin.ad.sdk.util.DecimalUtils;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;
import com.weltalin.ad.sdk.util.PlatformUtils;

import app.ad.config.AdConfigure;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kuaishou platform ad loader factory.
 */
public class NYKSAdLoader implements AdLoaderFactoryInterface {

    /**
     * Activity supplied by setContext and shared by every load and show. Its requested orientation
     * feeds the scene and play configs, and it hosts fullscreen, interstitial and rewarded shows
     * and splash views. It stays null until setContext is called.
     */
    protected Activity mContext;

    /**
     * Loads a banner ad.
     */
    private void loadBanner(final AdConfigure adConfigure, Map<String, Object> params, final AdType adType,
                            final AdLoaderInterface adLoaderInterface) {
        if (params != null && params.containsKey("mSize")) {
            AdSize adSize = (AdSize) params.get("mSize");
        } else {
            // A null params map or a missing "mSize" key reports a load failure with
            // ERR_INIT_DY_SDK, built from the platform and ad type in adConfigure.
            adLoaderInterface.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(adConfigure.getPlatform(), adConfigure.getAdType()));
        }
    }

    /**
     * Loads a feed (native) ad.
     */
    private void loadFeed(final AdConfigure adConfigure, Map<String, Object> params, final AdType adType,
                          final AdLoaderInterface adLoaderInterface) {
        // All three values are read inside the try, so a null params map, a missing key or a value
        // of the wrong boxed type all end in the same ERR_INIT_DY_SDK failure. Casting Object to a
        // primitive unboxes, so a missing key throws NullPointerException and a Double where a
        // Float is expected throws ClassCastException. Callers must therefore put 300f rather than
        // 300.0, and an Integer for adCount.
        float expressWidth, expressHeight;
        int adCount;
        try {
            expressWidth = (float) params.get("expressWidth");
            expressHeight = (float) params.get("expressHeight");
            adCount = (int) params.get("adCount");
        } catch (Exception ex) {
            adLoaderInterface.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(adConfigure.getPlatform(), adConfigure.getAdType()));
            return;
        }

        // The position id is stored as a string in the configuration, but KsScene.Builder takes a
        // long.
        long posId = DecimalUtils.parseLongSafe(adConfigure.getPositionId());
        // The int casts truncate the requested size toward zero, so an expressWidth of 360.9f is
        // sent as 360. adNum asks the SDK for adCount ads in one request.
        KsScene scene = new KsScene.Builder(posId)
                .setBackUrl("ksad://returnback")
                .width((int) expressWidth)
                .height((int) expressHeight)
                .adNum(adCount)
                .build();
        KsLoadManager.FeedAdListener listener = new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // SDK error codes and messages are wrapped with the platform and the adType
                // argument, so callers see errors in the app's own AdError form.
                AdError error = AdError.build(adConfigure.getPlatform(), adType, code, message);
                adLoaderInterface.onLoadFail(error);
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> adList) {
                // The whole list is forwarded unchanged. The other loaders forward only a single
                // ad object.
                adLoaderInterface.onLoadSuccess(adList);
            }
        };
        // The outcome reaches adLoaderInterface only through one of the listener's two callbacks.
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, listener);
    }

    /**
     * Loads a fullscreen video ad, or an interstitial ad when "isFullScreen" is false.
     */
    private void loadFullScreen(final AdConfigure adConfigure, Map<String, Object> params, final AdType adType,
                                final AdLoaderInterface adLoaderInterface) {
        // A missing "isFullScreen" key defaults to a fullscreen video ad. When the key is present,
        // its value must be a Boolean. params must be non-null here; loadInterstital guarantees
        // this for interstitials, but a FULLSCREEN load passes the caller's map straight through.
        boolean isFullScreen = !params.containsKey("isFullScreen") || (boolean) params.get("isFullScreen");

        // Only exactly SCREEN_ORIENTATION_LANDSCAPE counts as landscape. Every other requested
        // orientation, including unspecified or sensor-driven ones, is treated as portrait.
        OrientationEnum orientation = mContext.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ?
                OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;
        long posId = DecimalUtils.parseLongSafe(adConfigure.getPositionId());
        // One scene serves both branches below. PORTRAIT is sent as 1 and LANDSCAPE as 2.
        KsScene kScene = new KsScene.Builder(posId)
                .setBackUrl("ksad://returnback")
                .screenOrientation(orientation != OrientationEnum.PORTRAIT ? 2 : 1)
                .build();

        // Held in a final local so the anonymous listeners below can capture it.
        final AdPlatformEnum platform = adConfigure.getPlatform();

        if (isFullScreen) {
            KsLoadManager.FullScreenVideoAdListener listener = new KsLoadManager.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    adLoaderInterface.onLoadFail(AdError.build(platform, adType, code, message));
                }

                @Override
                public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                    assert list != null;
                    // Only the first ad of the returned list is forwarded; any further ads are not
                    // used.
                    adLoaderInterface.onLoadSuccess(list.get(0));
                }

                public void onRequestResult2(int code) {

                }
            };

            KsAdSDK.getLoadManager().loadFullScreenVideoAd(kScene, listener);
        } else {
            // With "isFullScreen" false, the same scene is used to request an interstitial ad
            // instead of a fullscreen video.
            KsLoadManager.InterstitialAdListener listener = new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onError(int code, String message) {
                    adLoaderInterface.onLoadFail(AdError.build(platform, adType, code, message));
                }

                @Override
                public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                    assert list != null;
                    // As in the fullscreen branch, only the first interstitial of the list is
                    // passed to the loader callback.
                    adLoaderInterface.onLoadSuccess(list.get(0));
                }

                @Override
                public void onRequestResult(int code) {

                }
            };

            KsAdSDK.getLoadManager().loadInterstitialAd(kScene, listener);
        }
    }

    /**
     * Loads an interstitial ad.
     */
    private void loadInterstital(final AdConfigure adConfigure, Map<String, Object> params, final AdType adType,
                                 final AdLoaderInterface adLoaderInterface) {
        // Substitutes an empty map so the flag can be stored. A non-null caller map is written in
        // place, so it keeps "isFullScreen" set to false after this call.
        if (null == params) {
            params = new HashMap<>();
        }
        // Forces loadFullScreen into its interstitial branch.
        params.put("isFullScreen", false);
        loadFullScreen(adConfigure, params, adType, adLoaderInterface);
    }

    /**
     * Loads a rewarded video ad.
     */
    private void loadRewarded(final AdConfigure adConfigure, Map<String, Object> params, final AdType adType,
                              final AdLoaderInterface adLoaderInterface) {
        // The try only catches a null params map, which throws on get, or a non-String "userId". A
        // missing "userId" or "extraData" key simply yields null and loading continues.
        String userId;
        Object extraData;
        try {
            userId = (String) params.get("userId");
            extraData = params.get("extraData");
        } catch (Exception ex) {
            adLoaderInterface.onLoadFail(ErrorEnum.ERR_INIT_DY_SDK.rsp(adConfigure.getPlatform(), adConfigure.getAdType()));
            return;
        }
        OrientationEnum orientation = mContext.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ?
                OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;

        final AdPlatformEnum platform = adConfigure.getPlatform();
        String posId = adConfigure.getPositionId();
        // These two string entries go to the SDK as the reward callback's extra data, keyed
        // "thirdUserId" and "extraData".
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("thirdUserId", userId);
        // The extra data can be any object; it is serialised to JSON by GsonUtils so that it fits
        // the String-valued map.
        String jsonString = GsonUtils.gsonString(extraData);
        userInfo.put("extraData", jsonString);

        // Uses the same orientation mapping as the fullscreen loader: PORTRAIT sends 1, anything
        // else sends 2.
        KsScene scene2 = new KsScene.Builder(DecimalUtils.parseLongSafe(posId))
                .setBackUrl("ksad://returnback")
                .screenOrientation(orientation == OrientationEnum.PORTRAIT ? 1 : 2)
                .rewardCallbackExtraData(userInfo)
                .build();

        KsLoadManager.RewardVideoAdListener listener = new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdError error = AdError.build(platform, adType, code, message);
                // The error is logged as JSON before being forwarded, so load failures show up in
                // the log even if the callback ignores them.
                Log.e(GsonUtils.gsonString(error));
                adLoaderInterface.onLoadFail(error);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                assert list != null;
                // Only the first rewarded ad of the list is passed on.
                adLoaderInterface.onLoadSuccess(list.get(0));
            }

            public void onRequestResult3(int code) {

            }
        };

        KsAdSDK.getLoadManager().loadRewardVideoAd(scene2, listener);
    }

    /**
     * Loads a splash ad.
     */
    private void loadSplash(final AdConfigure adConfigure, Map<String, Object> params, final AdType adType,
                            final AdLoaderInterface adLoaderInterface) {
        OrientationEnum orientation = mContext.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ?
                OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;

        final AdPlatformEnum platform = adConfigure.getPlatform();
        String posId = adConfigure.getPositionId();

        // Unlike the other loaders, the splash request depends on no params entry; only the
        // activity's orientation and the position id shape it.
        int screenOrientation = orientation == OrientationEnum.PORTRAIT ? 1 : 2;
        KsScene scene = new KsScene.Builder(DecimalUtils.parseLongSafe(posId))
                .setBackUrl("ksad://returnback")
                .screenOrientation(screenOrientation)
                .build();

        KsLoadManager.SplashScreenAdListener listener = new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String message) {
                AdError error = AdError.build(platform, adType, code, message);
                Log.e(GsonUtils.gsonString(error));
                adLoaderInterface.onLoadFail(error);
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd) {
                // The splash callback delivers a single ad rather than a list, so it is forwarded
                // directly.
                adLoaderInterface.onLoadSuccess(splashScreenAd);
            }

            @Override
            public void onRequestResult(int i) {
            }
        };

        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, listener);
    }

    /**
     * Shows a banner ad (not implemented).
     */
    private void showBanner(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                            AdContainer adContainer, final AdShowBaseInterface adShowBaseInterface) {
        if (params != null && params.containsKey("mContainer")) {
            ViewGroup adContainerView = (ViewGroup) params.get("mContainer");
        } else {
            // A null params map or a missing "mContainer" key reports ERR_LOAD through onShowFail.
            adShowBaseInterface.onShowFail(ErrorEnum.ERR_LOAD.rsp(adConfigure.getPlatform(), adType));
        }
    }

    /**
     * Shows a feed (native) ad.
     */
    private void showFeed(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                          AdContainer adContainer, final AdShowBaseInterface adShowBaseInterface) {
        // Sound is on by default. Passing "autoPlayMuted" as true disables it for every feed video
        // shown here. params must be non-null.
        boolean autoPlayMuted = false;
        if (params.containsKey("autoPlayMuted")) {
            autoPlayMuted = (boolean) params.get("autoPlayMuted");
        }
        final boolean audioEnabled = !autoPlayMuted;

        // Unchecked cast. adContainer must hold a List of SingleFeedAd whose getAd() returns a
        // KsFeedAd; otherwise the cast on the next line throws ClassCastException.
        List<SingleFeedAd> feedList = (List<SingleFeedAd>) adContainer.getAd();
        for (final SingleFeedAd ad : feedList) {
            final KsFeedAd feedAd = (KsFeedAd) ad.getAd();
            // The same play config is applied to each ad in the list.
            feedAd.setVideoPlayConfig(new KsAdVideoPlayConfig.Builder()
                    .videoSoundEnable(audioEnabled)
                    .dataFlowAutoStart(true)
                    .build());

            // Each ad gets its own listener that captures its SingleFeedAd wrapper, so callbacks
            // report the wrapper rather than the raw KsFeedAd.
            feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    adShowBaseInterface.onAdClick(ad);
                }

                @Override
                public void onAdShow() {
                    // Debug trace naming the shown ad and the whole list.
                    String s = "Auditor: onAdShow " + feedAd + " " + feedList;
                    Log.d(s);
                    adShowBaseInterface.onAdShown(ad);
                }

                // Casts the show callback to AdShowBaseFeedInterface, so FEED shows must pass that
                // subtype or the dislike callback throws ClassCastException.
                @Override
                public void onDislikeClicked() {
                    ((AdShowBaseFeedInterface) adShowBaseInterface).onDislikeShown(ad);
                }

                @Override
                public void onDownloadTipsDialogDismiss() {
                }

                @Override
                public void onDownloadTipsDialogShow() {
                }
            });
        }
        ((AdShowBaseFeedInterface) adShowBaseInterface).onAdReady(feedList);
    }

    /**
     * Shows a fullscreen video ad.
     */
    private void showFullScreen(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                                AdContainer adContainer, final AdShowBaseInterface adShowBaseInterface) {
        OrientationEnum orientation = mContext.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ?
                OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;

        final AdPlatformEnum platform = adConfigure.getPlatform();
        // Always true, so fullscreen videos play with sound; "autoPlayMuted" in params is not
        // consulted here.
        boolean fullScreenVideo = true;
        // adContainer must hold the KsFullScreenVideoAd delivered by loadFullScreen.
        final KsFullScreenVideoAd fullScreenVideoAd = (KsFullScreenVideoAd) adContainer.getAd();
        // Landscape playback is requested only when the activity's requested orientation is
        // exactly landscape.
        KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder()
                .showLandscape(orientation == OrientationEnum.LANDSCAPE)
                .videoSoundEnable(fullScreenVideo)
                .build();

        // Callback mapping: play start reports shown, play end reports completed, page dismiss
        // reports dismissed, and a click reports a click. Skipping reports nothing.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onAdClicked() {
                adShowBaseInterface.onAdClick(fullScreenVideoAd);
            }

            @Override
            public void onPageDismiss() {
                adShowBaseInterface.onAdDismissed(fullScreenVideoAd);
            }

            @Override
            public void onVideoPlayEnd() {
                adShowBaseInterface.onAdCompleted(fullScreenVideoAd);
            }

            @Override
            public void onVideoPlayError(int i, int i1) {
                // The SDK's two int error values become an AdError code and message; for example
                // (1, 2) yields code 1 with message "2".
                AdError error = AdError.build(platform, adType, i, String.valueOf(i1));
                Log.e(GsonUtils.gsonString(error));
                adShowBaseInterface.onShowFail(error);
            }

            @Override
            public void onVideoPlayStart() {
                adShowBaseInterface.onAdShown(fullScreenVideoAd);
            }
        });
        // The ad is presented over mContext, so setContext must have supplied a live activity.
        fullScreenVideoAd.showFullScreenVideoAd(mContext, playConfig);
    }

    // Back key closes the dialog; other keys are passed on.
    private static boolean handleBackKey(final AlertDialog alertDialog, DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Returning true consumes the back key so the dialog handles it only through this
        // dismissal. Returning false for other keys leaves them to the default handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            alertDialog.dismiss();
            return true;
        } else
            return false;
    }

    /**
     * Shows an interstitial ad.
     */
    private void showInterstitial(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                                  AdContainer adContainer, final AdShowBaseInterface adShowBaseInterface) {
        // Unlike fullscreen and rewarded shows, interstitial sound follows "autoPlayMuted", which
        // defaults to false. params must be non-null.
        boolean autoPlayMuted = false;
        if (params.containsKey("autoPlayMuted")) {
            autoPlayMuted = (boolean) params.get("autoPlayMuted");
        }

        OrientationEnum orientation = mContext.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ?
                OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;

        final AdPlatformEnum platform = adConfigure.getPlatform();

        // adContainer must hold the KsInterstitialAd delivered by the interstitial branch of
        // loadFullScreen.
        final KsInterstitialAd interstitialAd = (KsInterstitialAd) adContainer.getAd();


        KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder()
                .showLandscape(orientation == OrientationEnum.LANDSCAPE)
                .videoSoundEnable(!autoPlayMuted)
                .build();

        interstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {
                adShowBaseInterface.onAdClick(interstitialAd);
            }

            @Override
            public void onAdShow() {
                // The field name comes from PlatformUtils.getKsDialogClassName(). If the field is
                // absent, is not an AlertDialog, or is null, the exception is caught and logged,
                // and the ad keeps the SDK's own dialog behaviour.
                try {
                    // Make the SDK's interstitial dialog cancelable via reflection
                    Field declaredField = interstitialAd.getClass().getDeclaredField(PlatformUtils.getKsDialogClassName());
                    // Lets get() read the field even when it is not public.
                    declaredField.setAccessible(true);
                    AlertDialog alertDialog = (AlertDialog) declaredField.get(interstitialAd);
                    assert alertDialog != null;
                    // With both flags set, the dialog closes on a touch outside it or on cancel.
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    // Dialog.setOnKeyListener holds one listener, so this replaces any key
                    // listener already set on the dialog with the back-key handler.
                    alertDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> handleBackKey(alertDialog, dialogInterface, i, keyEvent));
                } catch (Exception e) {
                    Log.e("测试", "e:" + e);
                }

                // Reached whether the reflection succeeded or failed, so the shown event is always
                // reported once onAdShow fires.
                adShowBaseInterface.onAdShown(interstitialAd);
            }

            @Override
            public void onPageDismiss() {
                // Dismissal of the SDK page is what reports onAdDismissed; onAdClosed above
                // reports nothing.
                adShowBaseInterface.onAdDismissed(interstitialAd);
            }

            @Override
            public void onVideoPlayEnd() {
                adShowBaseInterface.onAdCompleted(interstitialAd);
            }

            @Override
            public void onVideoPlayError(int i, int i1) {
                AdError error = AdError.build(platform, adType, i, String.valueOf(i1));
                Log.e(GsonUtils.gsonString(error));
                adShowBaseInterface.onShowFail(error);
            }

            @Override
            public void onSkippedAd() {

            }

            // Video start is not reported here, because the shown event already comes from
            // onAdShow.
            @Override
            public void onVideoPlayStart() {

            }
        });
        interstitialAd.showInterstitialAd(mContext, playConfig);
    }

    /**
     * Shows a rewarded video ad.
     */
    private void showRewarded(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                              AdContainer adContainer, final AdShowBaseInterface adShowBaseInterface) {
        OrientationEnum orientation = mContext.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ?
                OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;

        final AdPlatformEnum platform = adConfigure.getPlatform();
        // Always true: rewarded videos play with sound regardless of params.
        boolean fullScreenVideo = true;
        // adContainer must hold the KsRewardVideoAd delivered by loadRewarded.
        final KsRewardVideoAd rewardVideoAd = (KsRewardVideoAd) adContainer.getAd();
        KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder()
                .showLandscape(orientation == OrientationEnum.LANDSCAPE)
                .videoSoundEnable(fullScreenVideo)
                .build();

        rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            // Skipping to the end and step-wise reward verification report nothing; only
            // onRewardVerify grants the reward.
            @Override
            public void onVideoSkipToEnd(long l) {

            }

            @Override
            public void onRewardStepVerify(int i, int i1) {

            }

            @Override
            public void onAdClicked() {
                adShowBaseInterface.onAdClick(rewardVideoAd);
            }

            @Override
            public void onPageDismiss() {
                adShowBaseInterface.onAdDismissed(rewardVideoAd);
            }

            // Casts the show callback to AdShowRewardInterface, so REWARDED shows must pass that
            // subtype or this callback throws ClassCastException.
            @Override
            public void onRewardVerify() {
                ((AdShowRewardInterface) adShowBaseInterface).onRewarded(rewardVideoAd);
            }

            @Override
            public void onVideoPlayEnd() {
                adShowBaseInterface.onAdCompleted(rewardVideoAd);
            }

            @Override
            public void onVideoPlayError(int i, int i1) {
                // The same mapping as the other video errors applies: the first int is the code
                // and the second is turned into the message string.
                AdError error = AdError.build(platform, adType, i, String.valueOf(i1));
                Log.e(GsonUtils.gsonString(error));
                adShowBaseInterface.onShowFail(error);
            }

            @Override
            public void onVideoPlayStart() {
                adShowBaseInterface.onAdShown(rewardVideoAd);
            }

        });
        rewardVideoAd.showRewardVideoAd(mContext, playConfig);
    }

    /**
     * Shows a splash ad.
     */
    private void showSplash(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                            AdContainer adContainer, final AdShowBaseInterface adShowBaseInterface) {
        // The try catches a null params map or an "mContainer" value that is not a ViewGroup, and
        // reports ERR_LOAD. An absent key is not caught here and leaves the container null.
        ViewGroup adContainerView = null;
        try {
            adContainerView = (ViewGroup) params.get("mContainer");
        } catch (Exception ex) {
            // The platform is fixed to PLATFORM_KS here rather than read from adConfigure, as the
            // other show methods do.
            adShowBaseInterface.onShowFail(ErrorEnum.ERR_LOAD.rsp(AdPlatformEnum.PLATFORM_KS, adType));
            return;
        }

        final AdPlatformEnum platform = AdPlatformEnum.PLATFORM_KS;
        final KsSplashScreenAd splashScreenAd = (KsSplashScreenAd) adContainer.getAd();

        // getView both creates the splash view and registers the interaction listener, so the
        // callbacks cover only this view.
        View splashScreenView = splashScreenAd.getView(mContext, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                adShowBaseInterface.onAdClick(splashScreenAd);
            }

            @Override
            public void onAdShowError(int i, String s) {
                AdError error = AdError.build(platform, adType, i, s);
                adShowBaseInterface.onShowFail(error);
            }

            @Override
            public void onAdShowStart() {
                adShowBaseInterface.onAdShown(splashScreenAd);
            }

            // Both the natural end and the skip callback below report onAdDismissed, so callers
            // treat either one as the end of the splash.
            @Override
            public void onAdShowEnd() {
                adShowBaseInterface.onAdDismissed(splashScreenAd);
            }

            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onSkippedAd() {
                adShowBaseInterface.onAdDismissed(splashScreenAd);
            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }
        });
        // The view is attached only while the activity is not finishing, which avoids adding views
        // to an activity that is being torn down.
        if (!mContext.isFinishing()) {
            // MATCH_PARENT on both axes makes the splash fill the caller's container.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            splashScreenView.setLayoutParams(layoutParams);
            adContainerView.addView(splashScreenView);
        }

    }

    /**
     * obj must be the raw KsFeedAd, such as SingleFeedAd.getAd() returns, not the wrapper itself.
     * Any exception, including a failed cast, is printed and turned into a null return, so callers
     * must handle null.
     */
    @Override
    public View getAdFeedView(Context context, Object obj, Map<String, Object> params) {
        try {
            KsFeedAd ksFeedAd = (KsFeedAd) obj;
            return ksFeedAd.getFeedView(context);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void initSDK(String appId, Context context, final InitCallback initCallback) {
        // Debug mode follows XCAdSDKApp.isDebug(). The night theme is read from the named assets
        // file, and SDK notifications are enabled.
        SdkConfig sdkConfig = new SdkConfig.Builder()
                .appId(appId)
                .nightThemeStyleAssetsFileName("ks_adsdk_night_styles.xml")
                .showNotification(true)
                .debug(XCAdSDKApp.isDebug())
                .setInitCallback(new KsInitCallback() {
                    // Success is reported from init's boolean result below, so this callback only
                    // needs to report failures.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(int i, String s) {
                        // initCallback is optional; every report checks it for null first.
                        if (initCallback != null) {
                            initCallback.fail(AdPlatformEnum.PLATFORM_KS, i, s);
                        }
                    }
                })
                .build();
        try {
            // true reports success and false reports ERR_INIT_THIRD_SDK. The two recommendation
            // switches are set whenever init returns, whatever the result.
            boolean initResult = KsAdSDK.init(context, sdkConfig);
            KsAdSDK.setPersonalRecommend(true);
            KsAdSDK.setProgrammaticRecommend(true);
            if (initCallback != null) {
                if (initResult) {
                    initCallback.success();
                } else {
                    initCallback.fail(AdPlatformEnum.PLATFORM_KS, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), "KS-SDK配置异常");
                }
            }
        } catch (Exception ex) {
            // An exception thrown by init or by the switches is reported as ERR_INIT_THIRD_SDK
            // with the exception's message.
            if (initCallback != null) {
                initCallback.fail(AdPlatformEnum.PLATFORM_KS, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), ex.getMessage());
            }
        }
    }

    @Override
    public void load(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                     AdLoaderInterface adLoaderInterface) {
        // The dispatch switches on adConfigure.getAdType(), not on the adType argument, which only
        // travels into errors and callbacks. A type with no case here returns without calling
        // adLoaderInterface.
        switch (adConfigure.getAdType()) {
            case SPLASH:
                loadSplash(adConfigure, params, adType, adLoaderInterface);
                break;
            case REWARDED:
                loadRewarded(adConfigure, params, adType, adLoaderInterface);
                break;
            case INTERSTITIAL:
                // Interstitials are loaded by loadFullScreen with "isFullScreen" forced to false.
                loadInterstital(adConfigure, params, adType, adLoaderInterface);
                break;
            case FULLSCREEN:
                loadFullScreen(adConfigure, params, adType, adLoaderInterface);
                break;
            case FEED:
                loadFeed(adConfigure, params, adType, adLoaderInterface);
                break;
            case BANNER:
                loadBanner(adConfigure, params, adType, adLoaderInterface);
                break;
        }
    }

    @Override
    public void setContext(Activity activity) {
        // Replaces the shared activity for all later loads and shows.
        this.mContext = activity;
    }

    @Override
    public void show(AdConfigure adConfigure, Map<String, Object> params, AdType adType,
                     AdContainer adContainer, final AdShowBaseInterface adShowBaseInterface) {

        // Mirrors load: each case must receive the object that the matching loader produced,
        // because every show method casts adContainer.getAd() to that SDK type.
        switch (adConfigure.getAdType()) {
            case SPLASH:
                showSplash(adConfigure, params, adType, adContainer, adShowBaseInterface);
                break;
            case REWARDED:
                showRewarded(adConfigure, params, adType, adContainer, adShowBaseInterface);
                break;
            case INTERSTITIAL:
                showInterstitial(adConfigure, params, adType, adContainer, adShowBaseInterface);
                break;
            case FULLSCREEN:
                showFullScreen(adConfigure, params, adType, adContainer, adShowBaseInterface);
                break;
            case FEED:
                showFeed(adConfigure, params, adType, adContainer, adShowBaseInterface);
                break;
            case BANNER:
                showBanner(adConfigure, params, adType, adContainer, adShowBaseInterface);
                break;
        }
    }
}
