/*
 * Loads and shows interstitial or full-screen ads through PlatformDispatchLoader's per-platform
 * hooks, and a constructor flag chooses the ad type and policy key. Loading takes three shapes:
 * loadCsj and loadKs register load-only callbacks, and the remaining three hooks share
 * loadYlhOrSigmobOrMintegral, whose callback also carries playback events. Every show hook funnels
 * into showCommonAd, which sends the current autoPlayMuted value as an extra and forwards events
 * back to the base class with their config.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import container.AdContainer;

import com.weltalin.ad.sdk.core.listener.InterstitialAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.interfaces.AdLoadAndShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseInterface;

import app.ad.config.AdConfigure;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdLoader extends PlatformDispatchLoader<InterstitialAdListener> {
    /**
     * Read at show time rather than load time, so a setAutoPlayMuted call after loading still
     * applies to the next show.
     */
    private boolean autoPlayMuted;

    public InterstitialAdLoader(Activity activity, long adId, InterstitialAdListener listener) {
        // Defaults to muted autoplay and interstitial mode, giving mType INTERSTITIAL and the
        // policy key "jo_interstitial_policy".
        this(activity, adId, true, true, listener);
    }

    public InterstitialAdLoader(Activity activity, long adId, boolean autoPlayMuted, boolean isInterstitial, InterstitialAdListener listener) {
        super(activity, adId, listener);
        this.autoPlayMuted = autoPlayMuted;
        // Runs after super, so these assignments replace any values the base constructor left in
        // mType and mPolicyKey; for example, isInterstitial false yields FULLSCREEN with
        // "jo_full_screen_policy".
        if (isInterstitial) {
            mType = AdType.INTERSTITIAL;
            mPolicyKey = "jo_interstitial_policy";
        } else {
            mType = AdType.FULLSCREEN;
            mPolicyKey = "jo_full_screen_policy";
        }
    }

    @Override
    protected void loadCsj(AdConfigure config) {
        adLoaderFactory.load(config, new HashMap<>(), mType, new AdLoaderInterface() {
            @Override
            public void onLoadSuccess(Object obj) {
                // Uses the three-argument onAdLoaded that also receives mType, whereas the Ks path
                // below uses the two-argument form.
                onAdLoaded(config, obj, mType);
            }

            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }
        });
    }

    @Override
    protected void loadKs(AdConfigure config) {
        Map<String, Object> extras = new HashMap<>();
        // Inverts the config flag: a config whose isNotFullScreen() is false sends isFullScreen
        // true, and one marked not-full-screen sends false.
        extras.put("isFullScreen", !config.isNotFullScreen());
        adLoaderFactory.load(config, extras, mType, new AdLoaderInterface() {
            @Override
            public void onLoadSuccess(Object obj) {
                onAdLoaded(config, obj);
            }

            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }
        });
    }

    @Override
    protected void loadMintegral(AdConfigure config) {
        loadYlhOrSigmobOrMintegral(config);
    }

    @Override
    protected void loadSigmob(AdConfigure config) {
        loadYlhOrSigmobOrMintegral(config);
    }

    @Override
    protected void loadYlh(AdConfigure config) {
        loadYlhOrSigmobOrMintegral(config);
    }

    /**
     * Single load path for the Ylh, Sigmob and Mintegral hooks. It builds a fresh empty extras map
     * on each call and forwards the load outcome, click, dismissal, shown and show-fail events,
     * each with this config.
     */
    protected void loadYlhOrSigmobOrMintegral(AdConfigure config) {
        adLoaderFactory.load(config, new HashMap<>(), mType, new AdLoadAndShowBaseInterface() {
            @Override
            public void onLoadSuccess(Object obj) {
                onAdLoaded(config, obj, mType);
            }

            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }

            @Override
            public void onAdCompleted(Object obj) {

            }

            @Override
            public void onAdClick(Object obj) {
                onAdClicked(config, obj);
            }

            @Override
            public void onAdDismissed(Object obj) {
                InterstitialAdLoader.this.onAdDismissed(config, obj);
            }

            @Override
            public void onAdShown(Object obj) {
                InterstitialAdLoader.this.onAdShown(config, obj);
            }

            @Override
            public void onRewarded(Object obj) {

            }

            @Override
            public void onShowFail(AdError error) {
                onAdShowError(config, error);
            }

        });
    }

    /**
     * Can be called between load and show; showCommonAd copies the value into its extras map when
     * it runs.
     */
    public void setAutoPlayMuted(boolean autoPlayMuted) {
        this.autoPlayMuted = autoPlayMuted;
    }

    protected void showCommonAd(AdContainer adContainer, AdConfigure config) {
        Map<String,Object> extras = new HashMap<>();
        // Boxed into the map when the show call is made, so each show carries the mute setting
        // current at that moment.
        extras.put("autoPlayMuted",autoPlayMuted);
        // Uses the factory overload that takes an extras map, unlike the show paths in
        // FullScreenAdLoader.
        adLoaderFactory.show(config, extras, adContainer, new AdShowBaseInterface() {
            @Override
            public void onAdClick(Object obj) {
                onAdClicked(config, obj);
            }

            @Override
            public void onAdCompleted(Object obj) {
                InterstitialAdLoader.this.onAdCompleted(config, obj);
            }

            @Override
            public void onAdDismissed(Object obj) {
                InterstitialAdLoader.this.onAdDismissed(config, obj);
            }

            @Override
            public void onAdShown(Object obj) {
                InterstitialAdLoader.this.onAdShown(config, obj);
            }

            @Override
            public void onShowFail(AdError error) {
                onAdShowError(config, error);
            }
        });
    }

    /**
     * All five show hooks delegate to showCommonAd, so the show behaviour is the same for every
     * platform this loader dispatches to.
     */
    @Override
    protected void showCsj(AdContainer adContainer, AdConfigure adConfigure) {
        showCommonAd(adContainer, adConfigure);
    }

    @Override
    protected void showKs(AdContainer adContainer, AdConfigure adConfigure) {
        showCommonAd(adContainer, adConfigure);
    }

    @Override
    protected void showMintegral(AdContainer adContainer, AdConfigure adConfigure) {
        showCommonAd(adContainer, adConfigure);
    }

    @Override
    protected void showSigmob(AdContainer adContainer, AdConfigure adConfigure) {
        showCommonAd(adContainer, adConfigure);
    }

    @Override
    protected void showYlh(AdContainer adContainer, AdConfigure adConfigure) {
        showCommonAd(adContainer, adConfigure);
    }

}
