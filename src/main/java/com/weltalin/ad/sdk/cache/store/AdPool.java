/*
 * Keeps one list of containers per ad type, stored through getters and setters on the shared
 * application object, and lets callers push, peek at and remove entries. A push wraps ads through
 * AdFactory and appends them to the current pool. The result is then passed through
 * AdSortUtil.sortByEcpm before saving, so peek returns whatever is first after that sort. Removal
 * saves without sorting, and every save ends in the onPoolChanged hook.
 */
package com.weltalin.ad.sdk.cache.store;

import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.core.loader.AdSortUtil;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.cache.factory.AdFactory;
import com.weltalin.ad.sdk.util.Log;

import container.AdContainer;

import app.ad.config.AdConfigure;

import java.util.List;

public class AdPool<T extends AdContainer> {

    /**
     * Created on the first getInstance call; the raw type leaves T unchecked for callers.
     */
    private static AdPool instance;

    private AdPool() {
    }

    public static AdPool getInstance() {
        if (instance == null) {
            instance = new AdPool();
        }
        return instance;
    }

    /**
     * 广告池是否有广告
     */
    public boolean hasAds(AdType adType) {
        return !getPool(adType).isEmpty();
    }

    // 获取池子栈顶的元素
    public T peek(AdType type) {
        List<T> temp = getPool(type);
        // An empty pool gives null instead of throwing; index 0 is the front of the list as it was
        // last saved.
        return temp.size() > 0 ? temp.get(0) : null;
    }

    // 将容器推入池子
    public void pushAd(Object ad, AdConfigure configure) {
        pushAdOfType(ad, configure, configure.getAdType());
    }

    // 将容器推入池子(指定某种广告类型)
    public void pushAdOfType(Object ad, AdConfigure configure, AdType adType) {
        Log.dp("push");
        // The same adType picks both the container class and the pool, so the two always match. A
        // null ad yields a null container, and the pool is left unchanged.
        T adContainer = AdFactory.createWithType(ad, configure, adType);
        if (null == adContainer) return;
        List<T> temp = getPool(adType);
        temp.add(adContainer);
        updatePool(adType, temp);
    }

    public void pushAll(List<?> ads, AdConfigure configure) {
        Log.dp("push");
        List<T> diff = AdFactory.createList(ads, configure);
        // Here the pool and the sort follow configure's own type, unlike pushAdOfType; an empty
        // result leaves the pool unsaved.
        if (diff != null && !diff.isEmpty()) {
            List<T> temp = getPool(configure.getAdType());
            temp.addAll(diff);
            updatePool(configure.getAdType(), temp);
        }
    }

    // 从池子中移除某元素
    public void remove(T ad, AdType type) {
        Log.dp("pop");
        List<T> temp = getPool(type);
        // Removes the first entry equal to ad. The list is saved even when nothing matched, and it
        // is saved without being re-sorted.
        temp.remove(ad);
        savePool(type, temp);
    }

    public List<T> getPool(AdType type) {
        List<T> pool = null;
        // Each case casts the application's stored list to List<T>; a type outside these six
        // returns null.
        switch (type) {
            case SPLASH:
                pool = (List<T>) XCAdSDKApp.get().getSplashPool();
                break;
            case INTERSTITIAL:
                pool = (List<T>) XCAdSDKApp.get().getInterstitialPool();
                break;
            case REWARDED:
                pool = (List<T>) XCAdSDKApp.get().getRewardPool();
                break;
            case FULLSCREEN:
                pool = (List<T>) XCAdSDKApp.get().getFullScreenPool();
                break;
            case FEED:
                pool = (List<T>) XCAdSDKApp.get().getFeedPool();
                break;
            case BANNER:
                pool = (List<T>) XCAdSDKApp.get().getBannerPool();
                break;
        }
        return pool;
    }

    public int poolSize(AdType type) {
        return getPool(type).size();
    }

    public void clearAll() {
        for (AdType adType : AdType.values()) {
            // Stores null rather than an empty list for every AdType, firing onPoolChanged once
            // per type.
            savePool(adType, null);
        }
    }

    public void updatePool(AdType adType, List<T> adConfigures) {
        // ecpm排序
        adConfigures = AdSortUtil.sortByEcpm(adConfigures);
        savePool(adType, adConfigures);
    }

    private void savePool(AdType type, List<T> pool) {
        Log.dp("refreshPool");
        switch (type) {
            case SPLASH:
                XCAdSDKApp.get().setSplashPool(pool);
                break;
            case INTERSTITIAL:
                XCAdSDKApp.get().setInterstitialPool(pool);
                break;
            case REWARDED:
                XCAdSDKApp.get().setRewardPool(pool);
                break;
            case FULLSCREEN:
                XCAdSDKApp.get().setFullScreenPool(pool);
                break;
            case BANNER:
                XCAdSDKApp.get().setBannerPool(pool);
                break;
            case FEED:
                XCAdSDKApp.get().setFeedPool(pool);
                break;
        }
        onPoolChanged(type);
    }

    public void onPoolChanged(AdType type) {
        // 暂为预留api
    }

}
