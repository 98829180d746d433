/*
 * Listener for what happens to an ad once display is requested, from a failed show through to
 * completion.
 */
package com.weltalin.ad.sdk.interfaces;

import com.weltalin.ad.sdk.core.rsp.AdError;

public interface AdShowBaseInterface {

    void onShowFail(AdError adError);

    void onAdShown(Object obj);

    void onAdDismissed(Object obj);

    void onAdClick(Object obj);

    void onAdCompleted(Object obj);

}
