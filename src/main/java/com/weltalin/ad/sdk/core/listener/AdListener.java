/*
 * Base listener that makes onAdLoadError a final empty method, so subclasses cannot handle load
 * errors there.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;

public abstract class AdListener implements IAdListener {

    /**
     * 此类中禁止重写此方法
     */
    @Override
    public final void onAdLoadError(AdError error) {
    }
}
