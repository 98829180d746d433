/*
 * Splash ad container; construction and behaviour are inherited from AdContainer.
 */
package container;

import app.ad.config.AdConfigure;

/**
 * 开屏广告容器
 */
public class SplashContainer extends AdContainer {

    public SplashContainer(Object ad, AdConfigure config) {
        super(ad, config);
    }
}
