/*
 * Full-screen loader whose only added behaviour is the audit step: each ad is passed, with its
 * consumer and optional failure callback, to ContentAuditor.auditAdTemplates, while loading and
 * showing come from FullScreenAdLoader.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltalin.ad.sdk.audit.ContentAuditor;
import com.weltalin.ad.sdk.core.listener.FullScreenAdListener;

import java.util.function.Consumer;

public class FullScreenAdLoaderImpl extends FullScreenAdLoader {
    public FullScreenAdLoaderImpl(Activity activity, long posId, FullScreenAdListener rewardAdListener) {
        super(activity, posId, rewardAdListener);
    }

    @Override
    protected void audit(@NonNull Object ad, @NonNull Consumer<Object> consumer, @Nullable Runnable failCallback) {
        ContentAuditor.auditAdTemplates(ad, consumer, failCallback);
    }
}
