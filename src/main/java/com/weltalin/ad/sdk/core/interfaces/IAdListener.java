/*
 * Base ad lifecycle callbacks: load failure, load success, shown, show failure, clicked and
 * dismissed, which each ad type's listener extends.
 */
package com.weltalin.ad.sdk.core.interfaces;

import com.weltalin.ad.sdk.core.rsp.AdError;

public interface IAdListener {

    /**
     * 广告加载失败
     */
    void onAdLoadError(AdError error);

    /**
     * 广告加载成功(可展示)
     */
    void onAdLoaded();

    /**
     * 广告展示
     */
    void onAdShown();

    /**
     * 广告展示失败
     */
    void onAdShowError(AdError error);

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 广告被关闭
     */
    void onAdDismissed();
}
