/*
 * Rewarded video ad container; it only passes both arguments up.
 */
package container;

import app.ad.config.AdConfigure;

/**
 * 激励视频广告容器
 */
public class RewardedContainer extends AdContainer {

    public RewardedContainer(Object ad, AdConfigure config) {
        super(ad, config);
    }
}
