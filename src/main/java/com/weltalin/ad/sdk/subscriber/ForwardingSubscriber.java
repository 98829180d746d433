/*
 * Passes each item unchanged to a ResultListener, requesting one item at start; any error reaches
 * an ErrorListener downstream as an empty ApiResponse, so the throwable's details are lost.
 */
package com.weltalin.ad.sdk.subscriber;

import com.weltalin.ad.sdk.net.ApiResponse;

import io.reactivex.subscribers.ResourceSubscriber;

public class ForwardingSubscriber<T> extends ResourceSubscriber<T> {

  private final ResultListener downstream;

  public ForwardingSubscriber(ResultListener downstream) {
    this.downstream = downstream;
  }

  @Override
  public void onComplete() {
    // ignore
  }

  @Override
  public void onError(Throwable e) {
    if (downstream instanceof ErrorListener) {
      ((ErrorListener) downstream).onError(new ApiResponse());
    }
  }

  @Override
  public void onNext(T t) {
    // A null downstream drops items silently.
    if (downstream != null) {
      downstream.onNext(t);
    }
  }

  @Override
  protected void onStart() {
    this.request(1L);
  }
}
