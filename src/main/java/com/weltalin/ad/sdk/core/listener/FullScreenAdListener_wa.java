/*
 * Full-screen listener that also receives the four audit outcome callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IAuditResultListener;

public abstract class FullScreenAdListener_wa extends FullScreenAdListener implements IAuditResultListener {
}
