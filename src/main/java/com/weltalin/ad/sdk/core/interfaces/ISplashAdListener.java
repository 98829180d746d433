/*
 * Splash ad callbacks; adds nothing to the base lifecycle set.
 */
package com.weltalin.ad.sdk.core.interfaces;

public interface ISplashAdListener extends IAdListener {

}
