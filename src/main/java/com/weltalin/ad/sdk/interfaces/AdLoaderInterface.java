/*
 * Receives the outcome of an ad load: the loaded object on success, or an AdError on failure.
 */
package com.weltalin.ad.sdk.interfaces;

import com.weltalin.ad.sdk.core.rsp.AdError;

public interface AdLoaderInterface {

    void onLoadSuccess(Object adLoader);

    void onLoadFail(AdError error);
}
