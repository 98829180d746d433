/*
 * Abstract banner listener combining the base listener with banner callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IBannerAdListener;

public abstract class BannerAdListener extends AdListener implements IBannerAdListener {
}
