/*
 * Feed listener that also receives the four audit outcome callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IAuditResultListener;

public abstract class FeedAdListener_wa extends FeedAdListener implements IAuditResultListener {
}
