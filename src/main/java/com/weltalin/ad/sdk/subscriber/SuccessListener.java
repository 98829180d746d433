/*
 * Error listener with an extra deliver step for successful results.
 */
package com.weltalin.ad.sdk.subscriber;

public interface SuccessListener<T> extends ErrorListener<T> {

  void deliver(T t);

}
