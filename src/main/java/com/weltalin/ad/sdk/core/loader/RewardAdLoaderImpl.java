/*
 * Rewarded-ad loader whose audit step hands each ad, with its consumer and optional failure
 * callback, to ContentAuditor.auditAdTemplates; loading and showing are inherited unchanged from
 * RewardAdLoader.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltalin.ad.sdk.audit.ContentAuditor;
import com.weltalin.ad.sdk.core.listener.RewardAdListener;

import java.util.function.Consumer;

public class RewardAdLoaderImpl extends RewardAdLoader {
    public RewardAdLoaderImpl(Activity activity, long posId, RewardAdListener rewardAdListener) {
        super(activity, posId, rewardAdListener);
    }

    @Override
    protected void audit(@NonNull Object ad, @NonNull Consumer<Object> consumer, @Nullable Runnable failCallback) {
        ContentAuditor.auditAdTemplates(ad, consumer, failCallback);
    }
}
