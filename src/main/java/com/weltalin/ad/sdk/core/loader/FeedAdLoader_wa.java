/*
 * Feed ad loader variant that forwards both constructors unchanged to FeedAdLoader and replaces
 * only the audit step, handing each loaded result to ContentAuditor.auditAdTemplates.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltalin.ad.sdk.audit.ContentAuditor;
import com.weltalin.ad.sdk.core.listener.FeedAdListener;

import java.util.function.Consumer;

public class FeedAdLoader_wa extends FeedAdLoader {
    public FeedAdLoader_wa(Activity activity, long id, FeedAdListener listener) {
        super(activity, id, listener);
    }

    public FeedAdLoader_wa(Activity activity, long id, float expressViewWidth, float expressViewHeight, int adCount, boolean videoAutoPlayWifi, FeedAdListener listener) {
        super(activity, id, expressViewWidth, expressViewHeight, adCount, videoAutoPlayWifi, listener);
    }

    /**
     * super.audit is not called, so the base class's own audit logic is skipped; the auditor
     * receives the result, the success consumer and the nullable failure runnable as given.
     */
    @Override
    protected void audit(@NonNull Object result, @NonNull Consumer<Object> onSuccess, @Nullable Runnable onFail) {
        ContentAuditor.auditAdTemplates(result, onSuccess, onFail);
    }
}
