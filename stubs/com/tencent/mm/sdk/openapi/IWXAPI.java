// Stand-in for the old WeChat SDK's API (com.tencent.mm.sdk; only the newer opensdk is served); not the vendor's code.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(PayReq req);
}
