/*
 * Reward listener that also receives the four audit outcome callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IAuditResultListener;

public abstract class RewardAdListener_wa extends RewardAdListener implements IAuditResultListener {
}
