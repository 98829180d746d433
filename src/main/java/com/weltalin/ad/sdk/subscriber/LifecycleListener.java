/*
 * Callback pair marking when some operation begins and when it ends.
 */
package com.weltalin.ad.sdk.subscriber;

public interface LifecycleListener {

  void onStart();

  void onEnd();

}
