/*
 * Turns the base loader's generic load and show hooks into per-platform calls. Each hook reads the
 * platform from the AdConfigure and forwards to the matching abstract method, so a subclass
 * supplies one load and one show implementation for each of the five platforms. A platform outside
 * these five is ignored and gets no callback.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import container.AdContainer;

import com.weltalin.ad.sdk.core.listener.AdListener;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;

import app.ad.config.AdConfigure;

/**
 * 简单广告加载器
 */
public abstract class PlatformDispatchLoader<T extends AdListener> extends AdLoaderCore<T> {

    public PlatformDispatchLoader(Activity activity, long posId, T t) {
        super(activity, posId, t);
    }

    /**
     * Dispatches on the configured platform: exactly one loadXxx method runs for a known platform,
     * and none runs for any other.
     */
    @Override
    protected void load(AdConfigure adConfig) {
        AdPlatformEnum platform = adConfig.getPlatform();
        if (platform == AdPlatformEnum.PLATFORM_CSJ) {
            loadCsj(adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_YLH) {
            loadYlh(adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_KS) {
            loadKs(adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_SIGMOB) {
            loadSigmob(adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_MINTEGRAL) {
            loadMintegral(adConfig);
        }
    }

    /**
     * The platform comes from the container's own config, so an ad is shown by the implementation
     * for the platform that loaded it.
     */
    @Override
    protected void show(AdContainer container) {
        AdConfigure adConfig = container.getConfig();
        AdPlatformEnum platform = adConfig.getPlatform();
        if (platform == AdPlatformEnum.PLATFORM_CSJ) {
            showCsj(container, adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_YLH) {
            showYlh(container, adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_KS) {
            showKs(container, adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_SIGMOB) {
            showSigmob(container, adConfig);
        } else if (platform == AdPlatformEnum.PLATFORM_MINTEGRAL) {
            showMintegral(container, adConfig);
        }
    }

    /**
     * Each loadXxx receives the same AdConfigure that was passed to load.
     */
    protected abstract void loadCsj(AdConfigure adConfig);

    protected abstract void loadYlh(AdConfigure adConfig);

    protected abstract void loadKs(AdConfigure adConfig);

    protected abstract void loadSigmob(AdConfigure adConfig);

    protected abstract void loadMintegral(AdConfigure adConfig);

    /**
     * Each showXxx receives the container together with its config, already extracted, so an
     * implementation need not call getConfig again.
     */
    protected abstract void showCsj(AdContainer container, AdConfigure adConfig);

    protected abstract void showYlh(AdContainer container, AdConfigure adConfig);

    protected abstract void showKs(AdContainer container, AdConfigure adConfig);

    protected abstract void showSigmob(AdContainer container, AdConfigure adConfig);

    protected abstract void showMintegral(AdContainer container, AdConfigure adConfig);
}
