/*
 * Marks a container as holding a banner ad; it adds no behaviour.
 */
package container;

import app.ad.config.AdConfigure;

/**
 * Banner广告容器
 */
public class BannerContainer extends AdContainer {

    public BannerContainer(Object ad, AdConfigure config) {
        super(ad, config);
    }
}
