/*
 * Splash loader that differs from SplashAdLoader only in its audit step, which hands each ad, the
 * consumer and the optional failure callback to ContentAuditor.auditAdTemplates. Both constructors
 * forward their arguments unchanged, so the parent's checks still apply: a null ViewGroup or a
 * non-positive width or height throws, and a non-positive fetch delay becomes 5000.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltalin.ad.sdk.audit.ContentAuditor;
import com.weltalin.ad.sdk.core.listener.SplashAdListener;

import java.util.function.Consumer;

public class SplashAdLoader_wa extends SplashAdLoader {
    public SplashAdLoader_wa(Activity activity, long posId, ViewGroup adContainer, int fetchDelay, SplashAdListener splashAdListener) {
        super(activity, posId, adContainer, fetchDelay, splashAdListener);
    }

    public SplashAdLoader_wa(Activity activity, long posId, int containerWidth, int containerHeight, int fetchDelay, SplashAdListener splashAdListener) {
        super(activity, posId, containerWidth, containerHeight, fetchDelay, splashAdListener);
    }

    @Override
    protected void audit(@NonNull Object ad, @NonNull Consumer<Object> consumer, @Nullable Runnable failCallback) {
        ContentAuditor.auditAdTemplates(ad, consumer, failCallback);
    }
}
