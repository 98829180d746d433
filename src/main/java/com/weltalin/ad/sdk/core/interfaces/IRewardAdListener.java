/*
 * Reward ad callbacks: base lifecycle, video completion and reward condition reached.
 */
package com.weltalin.ad.sdk.core.interfaces;

public interface IRewardAdListener extends IAdListener {

    /**
     * 视频播放完成
     */
    void onAdCompleted();

    /**
     * 达成奖励条件(激励生效)
     */
    void onRewarded();
}
