/*
 * Keeps per-ad audit flags and the ContentAuditor tied to each ad, keyed weakly so an ad that is
 * no longer referenced elsewhere drops out by itself. Each ad maps to a four-slot list:
 * impression-sent flag, audit-success flag, ready flag and the auditor. An ad must be registered
 * with track before the setters have any effect, and every getter reads false for an unknown ad.
 * shouldSendImpression combines the audit and ready flags.
 */
package com.weltalin.ad.sdk.audit;

import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public class AuditStateTracker {
    private static final int IMPRESSION_SENT_INDEX = 0;
    private static final int AUDIT_SUCCESS_INDEX = 1;
    private static final int READY_INDEX = 2;
    private static final int AUDITOR_INDEX = 3;
    /**
     * Arrays.asList gives a fixed-size list, so the slots can be replaced with set but never added
     * or removed.
     */
    private final WeakHashMap<Object, List<Object>> states = new WeakHashMap<>();

    /**
     * 开始监控广告内容审核状态
     * @param ad 广告
     * @param auditor 内容审核器
     */
    public void track(Object ad, ContentAuditor auditor) {
        // Calling track again for the same ad replaces its entry, resetting all three flags to
        // false.
        states.put(ad, Arrays.asList(false, false, false, auditor));
    }

    /**
     * 分发广告释放事件至审核器
     * @param ad 广告
     * @param platform 广告平台
     */
    public void dispatchRelease(Object ad, AdPlatformEnum platform) {
        List<Object> values = states.get(ad);
        if (values == null) return;

        // 如果广告尚未被标记为已发送曝光记录
        if (!(Boolean) values.get(IMPRESSION_SENT_INDEX)) {
            ContentAuditor auditor = (ContentAuditor) values.get(AUDITOR_INDEX);
            auditor.onPlatformReleased(platform);
            values.set(IMPRESSION_SENT_INDEX, true);
        }
    }

    /**
     * 设置内容审核状态
     * @param ad 广告
     */
    public void setAuditSuccess(Object ad, boolean value) {
        List<Object> values = states.get(ad);
        if (values == null) return;
        values.set(AUDIT_SUCCESS_INDEX, value);
    }

    /**
     * 获取内容审核状态
     * @param ad 广告
     * @return 内容审核状态
     */
    public boolean getAuditSuccess(Object ad) {
        List<Object> values = states.get(ad);
        if (values == null) return false;
        return (boolean) values.get(AUDIT_SUCCESS_INDEX);
    }

    /**
     * 设置发送曝光记录准备状态
     * @param ad 广告
     * @param value 准备状态
     */
    public void setReadyToSendImpression(Object ad, boolean value) {
        List<Object> values = states.get(ad);
        if (values == null) return;
        values.set(READY_INDEX, value);
    }

    /**
     * 获取发送曝光记录准备状态
     * @param ad 广告
     * @return 准备状态
     */
    public boolean getReadyToSendImpression(Object ad) {
        List<Object> values = states.get(ad);
        if (values == null) return false;
        return (boolean) values.get(READY_INDEX);
    }

    /**
     * 释放内容审核器引用
     * @param ad 广告
     */
    public void untrack(Object ad) {
        states.remove(ad);
    }

    /**
     * 设置广告内容审核器释放结果状态
     * @param ad 广告
     * @param value 状态
     */
    public void setImpressionSent(Object ad, boolean value) {
        List<Object> values = states.get(ad);
        if (values == null) return;
        values.set(IMPRESSION_SENT_INDEX, value);
    }

    /**
     * 获取广告内容审核器释放结果状态
     * @param ad 广告
     * @return 状态
     */
    public boolean getImpressionSent(Object ad) {
        List<Object> values = states.get(ad);
        if (values == null) return false;
        return (boolean) values.get(IMPRESSION_SENT_INDEX);
    }

    /**
     * Returns true only when both flags were set true on a tracked ad; for example, audit success
     * true with ready false gives false.
     */
    public boolean shouldSendImpression(Object ad) {
        boolean auditSuccess = getAuditSuccess(ad);
        boolean readyToSend = getReadyToSendImpression(ad);
        Log.dp(String.format(Locale.US, "shouldSendImpression: mAuditSuccess(%b) && mReadyToSendImpression(%b)", auditSuccess, readyToSend));
        return auditSuccess && readyToSend;
    }
}
