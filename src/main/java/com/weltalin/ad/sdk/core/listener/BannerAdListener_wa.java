/*
 * Banner listener that also receives the four audit outcome callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IAuditResultListener;

public abstract class BannerAdListener_wa extends BannerAdListener implements IAuditResultListener {
}
