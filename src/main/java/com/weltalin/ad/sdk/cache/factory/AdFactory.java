/*
 * Wraps an untyped ad object, or a list of them, in one of six container classes chosen by ad
 * type, taken either from the AdConfigure or from an explicit argument. The single-ad methods
 * return null for a null ad or for a type outside the six cases. The list method returns a
 * possibly empty list, and its private add helper for each type skips null elements. The generic T
 * is only an unchecked cast, so the caller's expected container type must match the class chosen
 * here, or a ClassCastException appears at the call site.
 */
package com.weltalin.ad.sdk.cache.factory;

import container.AdContainer;
import container.BannerContainer;
import container.FeedContainer;
import container.FullScreenContainer;
import container.InterstitialContainer;
import container.RewardedContainer;
import container.SplashContainer;

import com.weltalin.ad.sdk.enums.AdType;

import app.ad.config.AdConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static and keeps no state, and each call builds new containers, so two calls
 * with the same ad give two distinct containers.
 */
public class AdFactory {

    /**
     * 创建广告容器
     * 根据配置信息创建对应类型的广告容器
     * @param ad 广告对象
     * @param config 广告配置
     * @return 返回对应类型的广告容器，如果创建失败则返回null
     */
    public static <T extends AdContainer> T create(Object ad, AdConfigure config) {
        // This stays null when the type matches no case, so the method then returns null just as
        // it does for a null ad. Because the ad type is read once the ad passes the null check,
        // config must not be null here.
        AdContainer adContainer = null;
        // 检查广告对象是否为空
        if (ad == null) return null;
        // 根据广告类型创建对应的容器
        switch (config.getAdType()) {
            // Each case hands the same ad and config to the container constructor; for example, a
            // config whose type is BANNER yields a BannerContainer wrapping the ad.
            case SPLASH:
                // 创建开屏广告容器
                adContainer = new SplashContainer(ad, config);
                break;
            case INTERSTITIAL:
                // 创建插屏广告容器
                adContainer = new InterstitialContainer(ad, config);
                break;
            case REWARDED:
                // 创建激励视频广告容器
                adContainer = new RewardedContainer(ad, config);
                break;
            case FULLSCREEN:
                // 创建全屏视频广告容器
                adContainer = new FullScreenContainer(ad, config);
                break;
            case BANNER:
                // 创建Banner广告容器
                adContainer = new BannerContainer(ad, config);
                break;
            case FEED:
                // 创建信息流广告容器
                adContainer = new FeedContainer(ad, config);
                break;
        }
        // 返回创建的容器
        return (T) adContainer;
    }


    /**
     * This uses the same dispatch as create, but the container class follows adType rather than
     * the config's own type, so a config can be wrapped as another type. For example, a REWARDED
     * config with adType FULLSCREEN gives a FullScreenContainer. The config is never read here,
     * only passed to the constructor.
     */
    public static <T extends AdContainer> T createWithType(Object ad, AdConfigure config, AdType adType) {
        AdContainer adContainer = null;
        // 检查广告对象是否为空
        if (ad == null) return null;
        // 根据广告类型创建对应的容器
        switch (adType) {
            case SPLASH:
                // 创建开屏广告容器
                adContainer = new SplashContainer(ad, config);
                break;
            case INTERSTITIAL:
                // 创建插屏广告容器
                adContainer = new InterstitialContainer(ad, config);
                break;
            case REWARDED:
                // 创建激励视频广告容器
                adContainer = new RewardedContainer(ad, config);
                break;
            case FULLSCREEN:
                // 创建全屏视频广告容器
                adContainer = new FullScreenContainer(ad, config);
                break;
            case BANNER:
                // 创建Banner广告容器
                adContainer = new BannerContainer(ad, config);
                break;
            case FEED:
                // 创建信息流广告容器
                adContainer = new FeedContainer(ad, config);
                break;
        }
        // 返回创建的容器
        return (T) adContainer;
    }


    /**
     * 创建广告容器列表
     * 根据配置信息创建对应类型的广告容器列表
     * @param ads 广告对象列表
     * @param config 广告配置
     * @return 返回对应类型的广告容器列表，如果创建失败则返回空列表
     */
    public static <T extends AdContainer> List<T> createList(List<?> ads, AdConfigure config) {
        // 检查广告对象列表是否为空
        List<T> adContainers = new ArrayList<>();
        // A null list gives an empty, modifiable list rather than null. The list is built before
        // the type is read, so a null config is never touched in this case.
        if (ads == null) return adContainers;

        // 根据广告类型创建对应的容器列表
        switch (config.getAdType()) {
            // Every element goes through the one helper for the chosen type, in list order. Nulls
            // are skipped, so three ads with one null give a list of two containers.
            case SPLASH:
                // 添加开屏广告容器
                ads.forEach((ad) -> addSplash(adContainers, config, ad));
                break;
            case INTERSTITIAL:
                // 添加插屏广告容器
                ads.forEach((ad) -> addInterstitial(adContainers, config, ad));
                break;
            case REWARDED:
                // 添加激励视频广告容器
                ads.forEach((ad) -> addRewarded(adContainers, config, ad));
                break;
            case FULLSCREEN:
                // 添加全屏视频广告容器
                ads.forEach((ad) -> addFullScreen(adContainers, config, ad));
                break;
            case BANNER:
                // 添加Banner广告容器
                ads.forEach((ad) -> addBanner(adContainers, config, ad));
                break;
            case FEED:
                // 添加信息流广告容器
                ads.forEach((ad) -> addFeed(adContainers, config, ad));
                break;
        }
        // 返回创建的容器列表
        return adContainers;
    }

    /**
     * 添加开屏广告容器
     * @param adContainers 广告容器列表
     * @param config 广告配置
     * @param ad 广告对象
     */
    private static void addSplash(List adContainers, AdConfigure config, Object ad) {
        // The raw List lets each helper add into the caller's List<T> without a cast. A null ad is
        // dropped instead of being wrapped.
        if (ad != null) {
            adContainers.add(new SplashContainer(ad, config));
        }
    }

    /**
     * 添加插屏广告容器
     * @param adContainers 广告容器列表
     * @param config 广告配置
     * @param ad 广告对象
     */
    private static void addInterstitial(List adContainers, AdConfigure config, Object ad) {
        if (ad != null) {
            adContainers.add(new InterstitialContainer(ad, config));
        }
    }

    /**
     * 添加激励视频广告容器
     * @param adContainers 广告容器列表
     * @param config 广告配置
     * @param ad 广告对象
     */
    private static void addRewarded(List adContainers, AdConfigure config, Object ad) {
        if (ad != null) {
            adContainers.add(new RewardedContainer(ad, config));
        }
    }

    /**
     * 添加全屏视频广告容器
     * @param adContainers 广告容器列表
     * @param config 广告配置
     * @param ad 广告对象
     */
    private static void addFullScreen(List adContainers, AdConfigure config, Object ad) {
        if (ad != null) {
            adContainers.add(new FullScreenContainer(ad, config));
        }
    }

    /**
     * 添加Banner广告容器
     * @param adContainers 广告容器列表
     * @param config 广告配置
     * @param ad 广告对象
     */
    private static void addBanner(List adContainers, AdConfigure config, Object ad) {
        if (ad != null) {
            adContainers.add(new BannerContainer(ad, config));
        }
    }

    /**
     * 添加信息流广告容器
     * @param adContainers 广告容器列表
     * @param config 广告配置
     * @param ad 广告对象
     */
    private static void addFeed(List adContainers, AdConfigure config, Object ad) {
        if (ad != null) {
            adContainers.add(new FeedContainer(ad, config));
        }
    }
}
