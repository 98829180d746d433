/*
 * Abstract splash listener joining the base listener with the splash interface.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.ISplashAdListener;

public abstract class SplashAdListener extends AdListener implements ISplashAdListener {
}
