/*
 * Result listener that also receives failures as an ApiResponse instead of a throwable.
 */
package com.weltalin.ad.sdk.subscriber;

import com.weltalin.ad.sdk.net.ApiResponse;

public interface ErrorListener<T> extends ResultListener<T> {

  void onError(ApiResponse<T> apiResponse);

}
