/*
 * Minimal downstream that receives each successful item from the subscribers.
 */
package com.weltalin.ad.sdk.subscriber;

public interface ResultListener<T> {

  void onNext(T t);

}
