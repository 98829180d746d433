// Stand-in for the Kuaishou (KS) ad SDK (com.kwad.sdk); not the vendor's code.
package com.kwad.sdk.api;

public interface KsInitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
