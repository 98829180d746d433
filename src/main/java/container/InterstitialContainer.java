/*
 * Holds an interstitial ad, with AdContainer's behaviour unchanged.
 */
package container;

import app.ad.config.AdConfigure;

/**
 * 插屏广告容器
 */
public class InterstitialContainer extends AdContainer {

    public InterstitialContainer(Object ad, AdConfigure config) {
        super(ad, config);
    }
}
