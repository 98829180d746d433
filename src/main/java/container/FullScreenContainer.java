/*
 * Tags a full-screen video ad; everything else comes from AdContainer.
 */
package container;

import app.ad.config.AdConfigure;

/**
 * 全屏视频广告容器
 */
public class FullScreenContainer extends AdContainer {

    public FullScreenContainer(Object ad, AdConfigure config) {
        super(ad, config);
    }
}
