/*
 * Show listener that also learns when a rewarded video grants its reward.
 */
package com.weltalin.ad.sdk.interfaces;

public interface AdShowRewardInterface extends AdShowBaseInterface {

    //激励视频
    void onRewarded(Object obj);

}
