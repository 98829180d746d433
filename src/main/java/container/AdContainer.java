/*
 * Pairs a loaded ad object with its source configuration; isAvailable, getPriority and isWin let
 * callers filter and order containers.
 */
package container;

import app.ad.config.AdConfigure;

/**
 * 一条已加载的广告及其广告源配置，放在广告池中等待展示
 */
public class AdContainer {

    /**
     * 排序时算出的 eCPM，大于 0 才算有效（见 AdSortUtil）
     */
    public int cachedEcpm = -1;

    /**
     * Held as Object; getAd and getAdData return the same reference.
     */
    private final Object ad;

    private final AdConfigure config;

    public AdContainer(Object ad, AdConfigure config) {
        this.ad = ad;
        this.config = config;
    }

    public Object getAd() {
        return ad;
    }

    public Object getAdData() {
        return ad;
    }

    public AdConfigure getConfig() {
        return config;
    }

    public AdConfigure getAdConfigure() {
        return config;
    }

    /**
     * 广告对象还在才可展示、参与排序
     */
    public boolean isAvailable() {
        return ad != null;
    }

    /**
     * 排序优先级：广告源的权重值，值小的排前
     */
    public int getPriority() {
        return config.getWeight();
    }

    /**
     * 按出价（eCPM）排过序的广告在竞价中胜出，展示时要发胜出通知
     */
    public boolean isWin() {
        // cachedEcpm starts at -1, so a container never given a positive value is never a winner.
        return cachedEcpm > 0;
    }

    @Override
    public String toString() {
        // For example, a banner gives BannerContainer followed by the platform sign and position
        // id in brackets.
        return getClass().getSimpleName() + "[" + config.getPlatformSign() + ":" + config.getPositionId() + "]";
    }
}
