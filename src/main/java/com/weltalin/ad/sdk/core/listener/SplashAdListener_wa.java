/*
 * Splash listener subclass that adds no members beyond SplashAdListener.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.ISplashAdListener;

public abstract class SplashAdListener_wa extends SplashAdListener implements ISplashAdListener {
}
