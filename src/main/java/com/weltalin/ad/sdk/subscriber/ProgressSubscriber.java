/*
 * Forwards items and errors just as ForwardingSubscriber does, requesting one item and reporting
 * errors as an empty ApiResponse, and adds reportProgress for callers to push progress to a
 * ProgressListener downstream.
 */
package com.weltalin.ad.sdk.subscriber;

import com.weltalin.ad.sdk.net.ApiResponse;

import io.reactivex.subscribers.ResourceSubscriber;

public class ProgressSubscriber<T> extends ResourceSubscriber<T> {

  private final ResultListener downstream;

  public ProgressSubscriber(ResultListener downstream) {
    this.downstream = downstream;
  }

  /**
   * Synchronized so reports from several threads reach the listener one at a time; a downstream
   * that is not a ProgressListener ignores them.
   */
  public synchronized void reportProgress(int progress) {
    if (downstream != null && downstream instanceof ProgressListener) {
      ((ProgressListener) downstream).onProgress(progress);
    }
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
    if (downstream != null) {
      downstream.onNext(t);
    }
  }

  @Override
  protected void onStart() {
    this.request(1L);
  }
}
