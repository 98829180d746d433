/*
 * Interstitial listener that also receives the four audit outcome callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IAuditResultListener;

public abstract class InterstitialAdListener_wa extends InterstitialAdListener implements IAuditResultListener {
}
