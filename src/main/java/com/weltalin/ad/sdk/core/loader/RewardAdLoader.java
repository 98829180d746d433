/*
 * Loads and shows rewarded ads through adLoaderFactory and turns each platform SDK callback into a
 * call to the base loader's handlers, tagged with the AdConfigure that triggered it. Before each
 * load and each show, the shared extraData map is stamped with the user id, position id, platform
 * name and OS type. That map and userId go into the parameters of every load and of Mintegral
 * shows. CSJ, YLH, Sigmob and Mintegral loads register the full load-and-show callback set; KS
 * loads register only load results. setUserId and setExtraData must be called before load for
 * their values to be sent.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import container.AdContainer;

import com.weltalin.ad.sdk.core.listener.RewardAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.OsType;
import com.weltalin.ad.sdk.interfaces.AdLoadAndShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderInterface;
import com.weltalin.ad.sdk.interfaces.AdShowRewardInterface;

import app.ad.config.AdConfigure;

import java.util.HashMap;
import java.util.Map;

public class RewardAdLoader extends AdLoaderCore<RewardAdListener> {
    /**
     * Never null: the map starts empty and setExtraData replaces null with a new map, so the null
     * checks in load and show always pass.
     */
    private Map<String, String> extraData = new HashMap<>();
    private String userId;

    public RewardAdLoader(Activity activity, long posId, RewardAdListener rewardAdListener) {
        super(activity, posId, rewardAdListener);
    }

    @Override
    protected void load(AdConfigure config) {
        AdPlatformEnum platform = config.getPlatform();
        String positionId = config.getPositionId();
        // The stamped keys overwrite any userId, posId, platform or osType entries the caller
        // supplied. Because the map is shared, these values reflect the most recent load or show.
        if (extraData != null) {
            extraData.put("userId", userId);
            extraData.put("posId", positionId);
            extraData.put("platform", platform.getName());
            extraData.put("osType", OsType.Android.getName());
        }

        // A platform other than these five loads nothing and reports nothing.
        if (platform == AdPlatformEnum.PLATFORM_CSJ || platform == AdPlatformEnum.PLATFORM_YLH || platform == AdPlatformEnum.PLATFORM_SIGMOB) {
            loadCommonAD(config);
        } else if (platform == AdPlatformEnum.PLATFORM_KS) {
            loadKs(config);
        } else if (platform == AdPlatformEnum.PLATFORM_MINTEGRAL) {
            loadCommonAD(config);
        }
    }

    /**
     * The load-time listener forwards every event kind (clicks, dismissal, completion, reward,
     * shown and show errors), not only load results.
     */
    private void loadCommonAD(AdConfigure config) {
        HashMap<String, Object> initParams = new HashMap<>();
        initParams.put("userId", userId);
        initParams.put("extraData", extraData);
        adLoaderFactory.load(config, initParams, new AdLoadAndShowBaseInterface() {
            @Override
            public void onLoadSuccess(Object ad) {
                RewardAdLoader.this.onAdLoaded(config, ad);
            }

            @Override
            public void onAdClick(Object ad) {
                RewardAdLoader.this.onAdClicked(config, ad);
            }

            @Override
            public void onAdDismissed(Object ad) {
                RewardAdLoader.this.onAdDismissed(config, ad);
            }

            @Override
            public void onAdCompleted(Object ad) {
                RewardAdLoader.this.onAdCompleted(config, ad);
            }

            @Override
            public void onRewarded(Object ad) {
                RewardAdLoader.this.onRewarded(config, ad);
            }

            @Override
            public void onAdShown(Object ad) {
                RewardAdLoader.this.onAdShown(config, ad);
            }

            @Override
            public void onLoadFail(AdError adError) {
                RewardAdLoader.this.onAdLoadError(config, adError);
            }

            @Override
            public void onShowFail(AdError adError) {
                RewardAdLoader.this.onAdShowError(config, adError);
            }
        });
    }

    /**
     * KS loads register only success and failure, unlike loadCommonAD.
     */
    private void loadKs(AdConfigure config) {
        HashMap<String, Object> initParams = new HashMap<>();
        initParams.put("userId", userId);
        initParams.put("extraData", extraData);
        adLoaderFactory.load(config, initParams, new AdLoaderInterface() {
            @Override
            public void onLoadSuccess(Object ad) {
                RewardAdLoader.this.onAdLoaded(config, ad);
            }

            @Override
            public void onLoadFail(AdError adError) {
                RewardAdLoader.this.onAdLoadError(config, adError);
            }
        });
    }

    /**
     * Stores the caller's map itself rather than a copy, so load and show write their keys into
     * it. An unmodifiable map would make those puts throw UnsupportedOperationException.
     */
    public void setExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
        if (this.extraData == null) {
            this.extraData = new HashMap<>();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Re-stamps extraData with the config of the ad being shown before dispatching.
     */
    @Override
    protected void show(AdContainer container) {
        AdConfigure config = container.getConfig();
        AdPlatformEnum platform = config.getPlatform();
        String positionId = config.getPositionId();
        if (extraData != null) {
            extraData.put("userId", userId);
            extraData.put("posId", positionId);
            extraData.put("platform", platform.getName());
            extraData.put("osType", OsType.Android.getName());
        }

        if (platform == AdPlatformEnum.PLATFORM_CSJ || platform == AdPlatformEnum.PLATFORM_KS || platform == AdPlatformEnum.PLATFORM_YLH || platform == AdPlatformEnum.PLATFORM_SIGMOB) {
            // These platforms get an empty parameter map at show time; only Mintegral receives
            // userId and extraData again.
            showCommonAd(container, new HashMap<>(), config);
        } else if (platform == AdPlatformEnum.PLATFORM_MINTEGRAL) {
            showMintegral(container, config);
        }
    }

    /**
     * Forwards every show-time event, including the reward, to the base handlers with the
     * container's config.
     */
    private void showCommonAd(AdContainer container, Map<String, Object> initParams, AdConfigure config) {
        adLoaderFactory.show(config, initParams, container, new AdShowRewardInterface() {
            @Override
            public void onAdShown(Object ad) {
                RewardAdLoader.this.onAdShown(config, ad);
            }

            @Override
            public void onAdClick(Object ad) {
                RewardAdLoader.this.onAdClicked(config, ad);
            }

            @Override
            public void onAdDismissed(Object ad) {
                RewardAdLoader.this.onAdDismissed(config, ad);
            }

            @Override
            public void onAdCompleted(Object ad) {
                RewardAdLoader.this.onAdCompleted(config, ad);
            }

            @Override
            public void onShowFail(AdError adError) {
                RewardAdLoader.this.onAdShowError(config, adError);
            }

            @Override
            public void onRewarded(Object ad) {
                RewardAdLoader.this.onRewarded(config, ad);
            }
        });
    }

    /**
     * Builds the same userId and extraData parameters used at load time, then takes the common
     * show path.
     */
    private void showMintegral(AdContainer container, AdConfigure config) {
        HashMap<String, Object> initParams = new HashMap<>();
        initParams.put("userId", userId);
        initParams.put("extraData", extraData);
        showCommonAd(container, initParams, config);
    }
}
