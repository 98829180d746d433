/*
 * A feed ad's container, behaving exactly like AdContainer.
 */
package container;

import app.ad.config.AdConfigure;

/**
 * 信息流广告容器
 */
public class FeedContainer extends AdContainer {

    public FeedContainer(Object ad, AdConfigure config) {
        super(ad, config);
    }
}
