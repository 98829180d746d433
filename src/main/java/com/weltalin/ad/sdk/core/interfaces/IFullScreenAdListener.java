/*
 * Full-screen ad callbacks: base lifecycle plus video playback completion.
 */
package com.weltalin.ad.sdk.core.interfaces;

public interface IFullScreenAdListener extends IAdListener {

    /**
     * 视频播放完成
     */
    void onAdCompleted();
}
