/*
 * Loads feed ads through AdLoaderCore and delivers them to the listener as SingleFeedAd lists,
 * dispatching on the configured platform. CSJ and KS load with a plain success/failure callback
 * and reach onAdReady through the factory's show callback; YLH and Mintegral load with a callback
 * that also carries click, shown and dismissed events, and their show hands the container's list
 * to onAdReady without calling the factory. handleAdLoadData wraps loaded results into a container
 * kept in adTemplateList for a later show. Platforms outside these four do nothing on load or
 * show.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import container.AdContainer;

import com.weltalin.ad.sdk.core.ad.SingleFeedAd;
import com.weltalin.ad.sdk.core.listener.FeedAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.interfaces.AdLoadAndShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseFeedInterface;
import com.weltalin.ad.sdk.util.DeviceUtil;

import app.ad.config.AdConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedAdLoader extends AdLoaderCore<FeedAdListener> {

    protected final float expressWidth;
    protected final float expressHeight;
    protected final int adCount;
    /**
     * Not final: read at load time for YLH and Mintegral and at show time for KS, so
     * setAutoPlayMuted affects the next such call.
     */
    protected boolean autoPlayMuted;

    /**
     * 使用此构造函数时, 实际信息流广告将会展示在宽度为屏幕宽度, 高度为自适应的区域中
     * <p/>
     * activity 上下文
     * adSourceId 广告资源id
     */
    public FeedAdLoader(Activity activity, long adSourceId, FeedAdListener listener) {
        // Width and height 0 and count 1; the main constructor replaces the 0 width with the
        // screen width.
        this(activity, adSourceId, 0, 0, 1, false, listener);
    }

    /**
     * 使用此构造函数时, 实际信息流广告将会展示在给定的宽度和高度区域中
     * <p/>
     * activity 上下文
     * adSourceId 广告资源id
     * feedWidth 宽度
     * feedHeight 高度
     * listener 广告结果监听
     */
    public FeedAdLoader(Activity activity, long adSourceId, float feedWidth, float feedHeight, int adCount, boolean autoPlayMuted, FeedAdListener listener) {
        super(activity, adSourceId, listener);
        // Example: width -5, height -1, count 0 become screen width, 0 and 1. A height of exactly
        // 0 is kept.
        if (feedWidth <= 0) {
            // 宽度不能<=0
            feedWidth = DeviceUtil.getScreenWidth(activity);
        }

        if (feedHeight < 0) {
            // 高度不能<0
            feedHeight = 0;
        }
        if (adCount < 1) {
            // 至少返回1条广告
            adCount = 1;
        }

        expressWidth = feedWidth;
        expressHeight = feedHeight;
        this.adCount = adCount;
        this.autoPlayMuted = autoPlayMuted;
    }

    @Override
    public void handleAdLoadData(AdConfigure config, Object adLoadData) {
        // Casts the raw load result to a List, so any other type throws ClassCastException. Each
        // element becomes a SingleFeedAd with the config's platform and no extra, and the
        // container is appended to adTemplateList for a later show.
        List<SingleFeedAd> singleFeedAds = new ArrayList<>();

        for (Object data : (List<Object>) adLoadData) {
            singleFeedAds.add(new SingleFeedAd(data, config.getPlatform()));
        }

        AdContainer container = new AdContainer(singleFeedAds, config);
        adTemplateList.add(container);
    }

    @Override
    protected void load(AdConfigure config) {
        AdPlatformEnum platform = config.getPlatform();
        // CSJ and KS share the plain load path; YLH and Mintegral use the event-carrying one.
        // Other platforms start no load and fire no callback.
        if (platform == AdPlatformEnum.PLATFORM_CSJ ||
                platform == AdPlatformEnum.PLATFORM_KS) {
            loadCommonAd(config);
        } else if (platform == AdPlatformEnum.PLATFORM_YLH ||
                platform == AdPlatformEnum.PLATFORM_MINTEGRAL
        ) {
            loadYlhOrMintegral(config);
        }
    }

    @Override
    protected void show(AdContainer container) {
        AdConfigure config = container.getConfig();
        AdPlatformEnum platform = config.getPlatform();
        // KS loads through the common path but shows through showKs, which adds the mute flag to
        // the show extras.
        if (platform == AdPlatformEnum.PLATFORM_CSJ) {
            showCsj(container, config);
        } else if (platform == AdPlatformEnum.PLATFORM_YLH ||
                platform == AdPlatformEnum.PLATFORM_MINTEGRAL
        ) {
            showYlhOrMintegral(container, config);
        } else if (platform == AdPlatformEnum.PLATFORM_KS) {
            showKs(container, config);
        }
    }

    protected void loadCommonAd(final AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        // Sends size and count only; click, shown and ready events for CSJ and KS come later from
        // the show callback.
        extraValues.put("expressWidth", expressWidth);
        extraValues.put("expressHeight", expressHeight);
        extraValues.put("adCount", adCount);
        adLoaderFactory.load(config, extraValues, new AdLoaderInterface() {
            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }

            @Override
            public void onLoadSuccess(Object ad) {
                onAdLoaded(config, ad);
            }
        });
    }

    protected void loadYlhOrMintegral(final AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        extraValues.put("expressWidth", expressWidth);
        extraValues.put("expressHeight", expressHeight);
        // Also sends the mute flag and mType; this callback stays responsible for click, shown,
        // dismissed and show-failure events, since the show path for these platforms registers no
        // listener.
        extraValues.put("autoPlayMuted", autoPlayMuted);
        extraValues.put("adCount", adCount);
        adLoaderFactory.load(config, extraValues, mType, new AdLoadAndShowBaseInterface() {
            @Override
            public void onAdClick(Object ad) {
                onAdClicked(config, ad);
            }

            @Override
            public void onAdCompleted(Object ad) {
            }

            @Override
            public void onAdDismissed(Object ad) {
                FeedAdLoader.this.onAdDismissed(config, ad);
            }

            @Override
            public void onAdShown(Object ad) {
                FeedAdLoader.this.onAdShown(config, ad);
            }

            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }

            @Override
            public void onLoadSuccess(Object ad) {
                onAdLoaded(config, ad);
            }

            @Override
            public void onRewarded(Object ad) {

            }

            @Override
            public void onShowFail(AdError error) {
                onAdShowError(config, error);
            }
        });
    }

    /**
     * 设置视频自动播放是否静音
     */
    public void setAutoPlayMuted(boolean autoPlayMuted) {
        this.autoPlayMuted = autoPlayMuted;
    }

    /**
     * Shared CSJ/KS show: the factory reports ready lists to onAdReady and forwards shown, click
     * and dislike events; dismiss and completion are ignored.
     */
    private void showCommonAd(final AdContainer container, final AdConfigure config, Map<String, Object> extra) {
        adLoaderFactory.show(config, extra, container, new AdShowBaseFeedInterface() {
            @Override
            public void onAdClick(Object ad) {
                onAdClicked(config, ad);
            }

            @Override
            public void onAdCompleted(Object ad) {
            }

            @Override
            public void onAdDismissed(Object ad) {
            }

            @Override
            public void onAdReady(List list) {
                FeedAdLoader.this.onAdReady(config, list);
            }

            @Override
            public void onAdShown(Object ad) {
                FeedAdLoader.this.onAdShown(config, ad);
            }

            @Override
            public void onDislikeDismissed(Object ad) {
                FeedAdLoader.this.onDislikeDismissed();
            }

            @Override
            public void onDislikeSelected(Object ad, String msg) {
                // Only SingleFeedAd instances are forwarded, since the listener overload needs
                // one; any other object drops the event silently.
                if (ad instanceof SingleFeedAd) {
                    FeedAdLoader.this.onDislikeSelected((SingleFeedAd) ad, msg);
                }
            }

            @Override
            public void onDislikeShown(Object ad) {
                FeedAdLoader.this.onDislikeShown();
            }

            @Override
            public void onShowFail(AdError error) {
                // Show failures go through onAdShowErrorSafety with the flag false, where the
                // banner loader passes true.
                onAdShowErrorSafety(config, error, config.getPlatform(), false);
            }
        });
    }

    private void showCsj(AdContainer container, AdConfigure config) {
        showCommonAd(container, config, new HashMap<>());
    }

    private void showKs(AdContainer container, AdConfigure config) {
        List feedAdList = (List) container.getAdData();
        Map<String, Object> extraValues = new HashMap<>();
        extraValues.put("autoPlayMuted", autoPlayMuted);
        showCommonAd(container, config, extraValues);
    }

    private void showYlhOrMintegral(AdContainer container, AdConfigure config) {
        // Unchecked cast: the container's ad data is passed straight to onAdReady as a
        // SingleFeedAd list, with no factory show call.
        onAdReady(config, (List<SingleFeedAd>) container.getAdData());
    }
}
