/*
 * Loads and shows splash ads through adLoaderFactory and forwards platform callbacks to the base
 * loader's handlers with the triggering AdConfigure. The loader is built either around a ViewGroup
 * that will host the ad or around a fixed width and height. Only the ViewGroup form can show,
 * since show needs mContainer. The fetch delay is fixed in the constructor and passed to CSJ, YLH
 * and Sigmob loads, and CSJ also receives a size taken from the container or from the given
 * dimensions.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;
import android.view.ViewGroup;

import container.AdContainer;

import com.weltalin.ad.sdk.core.listener.SplashAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.interfaces.AdLoadAndShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseInterface;
import com.weltalin.ad.sdk.util.Log;

import app.ad.config.AdConfigure;

import java.util.HashMap;
import java.util.Map;

public class SplashAdLoader extends AdLoaderCore<SplashAdListener> {
    /**
     * Null when the width-and-height constructor is used.
     */
    protected ViewGroup mContainer;
    /**
     * Always positive, because both constructors replace a non-positive argument with 5000.
     */
    private final int mFetchDelay;
    /**
     * Set only by the size constructor. With a ViewGroup these stay 0 and the view's live size is
     * used instead.
     */
    private int mContainerWidth;
    private int mContainerHeight;

    public SplashAdLoader(Activity activity, long posId, ViewGroup adContainer, int fetchDelay, SplashAdListener splashAdListener) {
        super(activity, posId, splashAdListener);
        // Fails fast, since show later posts onto this view.
        if (adContainer == null) {
            throw new IllegalArgumentException("容器参数不能为null");
        }

        if (fetchDelay <= 0) {
            fetchDelay = 5000;
        }

        this.mContainer = adContainer;
        this.mFetchDelay = fetchDelay;
    }

    /**
     * Both dimensions must be positive; a zero or negative value throws IllegalArgumentException
     * with the same message used for a null container.
     */
    public SplashAdLoader(Activity activity, long posId, int containerWidth, int containerHeight, int fetchDelay, SplashAdListener splashAdListener) {
        super(activity, posId, splashAdListener);
        if (containerWidth <= 0) {
            throw new IllegalArgumentException("容器参数不能为null");
        }

        if (containerHeight <= 0) {
            throw new IllegalArgumentException("容器参数不能为null");
        }

        if (fetchDelay <= 0) {
            fetchDelay = 5000;
        }

        this.mFetchDelay = fetchDelay;
        this.mContainerWidth = containerWidth;
        this.mContainerHeight = containerHeight;
    }

    @Override
    protected void load(AdConfigure adConfig) {
        Log.ep("load--" + adConfig.getPlatform().getId());
        AdPlatformEnum platform = adConfig.getPlatform();
        if (platform == AdPlatformEnum.PLATFORM_CSJ) {
            // With a ViewGroup the size is read at load time, and a view not yet laid out reports
            // a width and height of 0.
            if (mContainer == null) {
                loadCsj(adConfig, mContainerWidth, mContainerHeight);
            } else {
                loadCsj(adConfig, mContainer.getWidth(), mContainer.getHeight());
            }

        } else if (platform == AdPlatformEnum.PLATFORM_YLH || platform == AdPlatformEnum.PLATFORM_SIGMOB) {
            // YLH and Sigmob register their full callback set at load time, unlike the other
            // platforms.
            loadYlhOrSigmob(adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_KS) {
            loadKs(adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_MINTEGRAL) {
            loadMintegral(adConfig);
        }
    }

    /**
     * Passes the size under adContainerWidth and adContainerHeight and the delay under fetchDelay.
     */
    private void loadCsj(AdConfigure adConfig, int containerWidth, int containerHeight) {
        HashMap<String, Object> initParams = new HashMap<>();
        initParams.put("adContainerWidth", containerWidth);
        initParams.put("adContainerHeight", containerHeight);
        initParams.put("fetchDelay", mFetchDelay);
        loadCommonAd(adConfig, initParams);
    }

    private void loadYlhOrSigmob(AdConfigure adConfig) {
        HashMap<String, Object> initParams = new HashMap<>();
        // These platforms get the delay under the key mFetchDelay, not under fetchDelay as CSJ
        // does.
        initParams.put("mFetchDelay", mFetchDelay);
        adLoaderFactory.load(adConfig, initParams, new AdLoadAndShowBaseInterface() {
            @Override
            public void onLoadSuccess(Object ad) {
                SplashAdLoader.this.onAdLoaded(adConfig, ad);
            }

            @Override
            public void onAdClick(Object ad) {
                SplashAdLoader.this.onAdClicked(adConfig, ad);
            }

            @Override
            public void onAdDismissed(Object ad) {
                SplashAdLoader.this.onAdDismissed(adConfig, ad);
            }

            // Splash ads have no completion or reward events to forward, so these two callbacks do
            // nothing.
            @Override
            public void onAdCompleted(Object ad) {
            }

            @Override
            public void onRewarded(Object ad) {
            }

            @Override
            public void onAdShown(Object ad) {
                SplashAdLoader.this.onAdShown(adConfig, ad);
            }

            @Override
            public void onLoadFail(AdError adError) {
                SplashAdLoader.this.onAdLoadError(adConfig, adError);
            }

            @Override
            public void onShowFail(AdError adError) {
                SplashAdLoader.this.onAdShowError(adConfig, adError);
            }
        });
    }

    /**
     * KS loads with no extra parameters.
     */
    private void loadKs(AdConfigure adConfig) {
        HashMap<String, Object> initParams = new HashMap<>();
        loadCommonAd(adConfig, initParams);
    }

    private void loadMintegral(AdConfigure adConfig) {
        HashMap<String, Object> initParams = new HashMap<>();
        initParams.put("fetchDelay", mFetchDelay);
        loadCommonAd(adConfig, new HashMap<>());
    }

    /**
     * Shared load-only path for CSJ, KS and Mintegral; show events for these platforms come from
     * the listener passed in showCommonAd.
     */
    private void loadCommonAd(AdConfigure adConfig, Map<String, Object> initParams) {
        adLoaderFactory.load(adConfig, initParams, new AdLoaderInterface() {
            @Override
            public void onLoadSuccess(Object ad) {
                SplashAdLoader.this.onAdLoaded(adConfig, ad);
            }

            @Override
            public void onLoadFail(AdError adError) {
                SplashAdLoader.this.onAdLoadError(adConfig, adError);
            }
        });
    }

    @Override
    protected void show(final AdContainer container) {
        AdConfigure adConfig = container.getConfig();
        AdPlatformEnum platform = adConfig.getPlatform();
        // A loader built from width and height has no view to show into, so every show reports
        // ERR_SHOW_SPLASH through onAdShowErrorSafety and stops.
        if (mContainer == null) {
            onAdShowErrorSafety(adConfig, ErrorEnum.ERR_SHOW_SPLASH.rsp(platform, mType), platform, false);
            return;
        }

        // View.post queues the show on the main thread's message queue, so it runs after messages
        // already queued there rather than inside the current call.
        mContainer.post(() -> {
            HashMap<String, Object> initParams = new HashMap<>();
            // The host view is handed to the platform under the key mContainer.
            initParams.put("mContainer", mContainer);
            showCommonAd(container, initParams);
        });
    }

    /**
     * Each callback reads the config from the container rather than from a captured AdConfigure.
     */
    private void showCommonAd(AdContainer container, Map<String, Object> initParams) {
        adLoaderFactory.show(container.getConfig(), initParams, container, new AdShowBaseInterface() {
            @Override
            public void onAdShown(Object ad) {
                SplashAdLoader.this.onAdShown(container.getConfig(), ad);
            }

            @Override
            public void onAdClick(Object ad) {
                SplashAdLoader.this.onAdClicked(container.getConfig(), ad);
            }

            @Override
            public void onAdDismissed(Object ad) {
                SplashAdLoader.this.onAdDismissed(container.getConfig(), ad);
            }

            @Override
            public void onAdCompleted(Object ad) {
            }

            @Override
            public void onShowFail(AdError adError) {
                SplashAdLoader.this.onAdShowError(container.getConfig(), adError);
            }
        });
    }

}
