/*
 * Callback pair for asynchronous results: a typed value on success, or an ErrorBean on failure.
 */
package com.elbezo.shareparking.net;

import com.elbezo.shareparking.core.beans.ErrorBean;

public interface ResponseListener<T> {

    public void onSuccess(T t);

    public void onFailure(ErrorBean errorBean);

}
