/*
 * Error listener that can also be told of progress as an integer.
 */
package com.weltalin.ad.sdk.subscriber;

public interface ProgressListener<T> extends ErrorListener<T> {

  void onProgress(int progress);

}
