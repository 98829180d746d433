package com.weltalin.ad.sdk.core.interfaces;

import com.weltalin.ad.sdk.core.ad.SingleFeedAd;

import java.util.List;

/**
 * Feed callbacks. Click and dismiss events name the specific SingleFeedAd, because one load can
 * yield several ads.
 */
public interface IFeedAdListener extends IAdListener {

    /**
     * 信息流广告就绪<br/>
     * 可以直接调用广告对象的render进行操作
     */
    void onAdReady(List<SingleFeedAd> list);

    /**
     * 广告被点击
     *
     * @param singleAd 被点击的广告
     */
    void onAdClicked(SingleFeedAd singleAd);

    /**
     * 广告被关闭
     *
     * @param singleAd 被关闭的广告
     */
    void onAdDismissed(SingleFeedAd singleAd);

    /**
     * 选择了异议
     *
     * @param singleAd 被处理的广告
     * @param dislikeMsg 用户选择的不喜欢原因
     */
    void onDislikeSelected(SingleFeedAd singleAd, String dislikeMsg);

    /**
     * 关闭了异议弹出层
     */
    void onDislikeDismissed();

    /**
     * 异议弹出层出现
     */
    void onDislikeShown();
}
