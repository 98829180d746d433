/*
 * Abstract interstitial listener joining the base listener with interstitial callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IInterstitialAdListener;

public abstract class InterstitialAdListener extends AdListener implements IInterstitialAdListener {
}
