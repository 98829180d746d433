/*
 * Single listener for an ad's whole life, adding display and reward events to the inherited load
 * results.
 */
package com.weltalin.ad.sdk.interfaces;

import com.weltalin.ad.sdk.core.rsp.AdError;

public interface AdLoadAndShowBaseInterface extends AdLoaderInterface {

  void onShowFail(AdError error);

  void onAdShown(Object obj);

  void onAdDismissed(Object obj);

  void onAdClick(Object obj);

  void onAdCompleted(Object obj);

  void onRewarded(Object obj);
}
