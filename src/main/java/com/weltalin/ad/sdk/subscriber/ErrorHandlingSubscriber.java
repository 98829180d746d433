/*
 * Ends an RxJava flow in a ResultListener and turns failures into ApiResponse errors. Thrown
 * exceptions are sorted into network or parse errors, and items are read as BaseResponse, with any
 * whose code ErrorEnum marks invalid also treated as errors. Only an ErrorListener downstream
 * hears about errors.
 */
package com.weltalin.ad.sdk.subscriber;

import com.google.gson.JsonSyntaxException;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.net.ApiResponse;
import com.weltalin.ad.sdk.net.BaseResponse;
import com.weltalin.ad.sdk.util.Log;

import app.ad.config.ErrorResults;

import io.reactivex.subscribers.ResourceSubscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class ErrorHandlingSubscriber<T> extends ResourceSubscriber<T> {

  private final ResultListener downstream;

  public ErrorHandlingSubscriber(ResultListener downstream) {
    this.downstream = downstream;
  }

  /**
   * Errors are logged and passed on only to an ErrorListener; any other downstream never learns of
   * a failure.
   */
  private void notifyError(ApiResponse apiResponse) {
    if (downstream instanceof ErrorListener) {
      Log.dpj(apiResponse);
      ((ErrorListener) downstream).onError(apiResponse);
    }
  }

  @Override
  public void onComplete() {
    // ignore
  }

  @Override
  public void onError(Throwable e) {
    e.printStackTrace();
    ApiResponse apiResponse;
    // The first matching type wins; anything unlisted, including a plain Exception, becomes the
    // generic network error.
    if (e instanceof JsonSyntaxException) {
      apiResponse = ErrorResults.createJsonSyntaxError();
    } else if (e instanceof SocketTimeoutException) {
      apiResponse = ErrorResults.createSocketTimeOutError();
    } else if (e instanceof ConnectTimeoutException) {
      apiResponse = ErrorResults.createConnTimeOutError();
    } else if (e instanceof ConnectException) {
      apiResponse = ErrorResults.createConnError();
    } else {
      apiResponse = ErrorResults.createNetOtherError();
    }
    // Overwrites the error text with the throwable's string form, its class name plus message.
    apiResponse.setError("" + e);
    notifyError(apiResponse);
  }

  @Override
  public void onNext(T t) {
    BaseResponse baseResponse = (BaseResponse) t;
    if (baseResponse == null) {
      // A null item takes the onError path and, being a plain Exception, ends as the generic
      // network error.
      onError(new Exception("响应模型不匹配"));
      return;
    }
    // An invalid code copies code, error and message into a new ApiResponse, and downstream.onNext
    // is skipped.
    if (ErrorEnum.isDataInvalid(baseResponse.getCode())) {
      ApiResponse apiResponse = new ApiResponse();
      apiResponse.setCode(baseResponse.getCode());
      apiResponse.setError(baseResponse.getError());
      apiResponse.setMessage(baseResponse.getMessage());
      notifyError(apiResponse);
      return;
    }
    if (shouldLog(t)) {
      Log.dpj(baseResponse);
    }
    downstream.onNext(t);
  }

  private boolean shouldLog(T t) {
  return false;
  }
  @Override
  protected void onStart() {
    // Requests a single item and never asks for more, so only the first emission is delivered.
    this.request(1L);
  }
}
