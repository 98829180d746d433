/*
 * Abstract reward listener joining the base listener with reward callbacks.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IRewardAdListener;

public abstract class RewardAdListener extends AdListener implements IRewardAdListener {
}
