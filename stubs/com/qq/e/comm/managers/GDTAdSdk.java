// Stand-in for the Tencent YLH/GDT ad SDK (com.qq.e); not the vendor's code.
// init() records the app id; the ad classes answer no-fill once it is set, "not initialised" before.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("app id is empty");
        }
        appId = id;
    }

    /** The error every load gets from this stand-in: no ad to fill the placement. */
    public static com.qq.e.comm.util.AdError loadError(String posId) {
        return appId == null
                ? new com.qq.e.comm.util.AdError(2001, "sdk not initialised")
                : new com.qq.e.comm.util.AdError(5001, "no fill for placement " + posId);
    }
}
