/*
 * Banner callbacks: the base lifecycle plus the dislike popup being shown, dismissed, or a reason
 * selected.
 */
package com.weltalin.ad.sdk.core.interfaces;

public interface IBannerAdListener extends IAdListener {

    /**
     * 选择了异议
     *
     * @param dislikeMsg 用户选择的不喜欢原因
     */
    void onDislikeSelected(String dislikeMsg);

    /**
     * 关闭了异议弹出层
     */
    void onDislikeDismissed();

    /**
     * 异议弹出层出现
     */
    void onDislikeShown();
}
