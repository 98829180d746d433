/*
 * Interstitial and full-screen loader variant whose two constructors pass straight to
 * InterstitialAdLoader, leaving type selection and mute defaults unchanged. It overrides only the
 * audit step, routing each loaded result through ContentAuditor.auditAdTemplates.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltalin.ad.sdk.audit.ContentAuditor;
import com.weltalin.ad.sdk.core.listener.InterstitialAdListener;

import java.util.function.Consumer;

public class InterstitialAdLoader_wa extends InterstitialAdLoader {
    public InterstitialAdLoader_wa(Activity activity, long adId, InterstitialAdListener listener) {
        super(activity, adId, listener);
    }

    public InterstitialAdLoader_wa(Activity activity, long adId, boolean autoPlayMuted, boolean isInterstitial, InterstitialAdListener listener) {
        super(activity, adId, autoPlayMuted, isInterstitial, listener);
    }

    /**
     * super.audit is not called; ContentAuditor receives the result, the success consumer and the
     * nullable failure runnable directly.
     */
    @Override
    protected void audit(@NonNull Object result, @NonNull Consumer<Object> onSuccess, @Nullable Runnable onFail) {
        ContentAuditor.auditAdTemplates(result, onSuccess, onFail);
    }
}
