/*
 * Feed listener base that seals the no-argument click and dismiss callbacks as empty finals, so
 * feed click and dismiss handling goes in the SingleFeedAd overloads.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IFeedAdListener;

public abstract class FeedAdListener extends AdListener implements IFeedAdListener {

    /**
     * 此类中禁止重写此方法<br/>
     * 使用{@link #onAdClicked(SingleFeedAd)}方法代替
     */
    @Override
    public final void onAdClicked() {
    }

    /**
     * 此类中禁止重写此方法<br/>
     * 使用{@link #onAdDismissed(SingleFeedAd)}方法代替
     */
    @Override
    public final void onAdDismissed() {
    }
}
