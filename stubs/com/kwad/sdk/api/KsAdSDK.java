// Stand-in for the Kuaishou (KS) ad SDK (com.kwad.sdk); not the vendor's code.
// init() succeeds for a numeric app id and reports through the config's callback; the load manager
// answers every load with no-fill (or "not initialised" before a successful init).
package com.kwad.sdk.api;

import android.content.Context;

public final class KsAdSDK {
    private static boolean initialised;

    public static boolean init(Context context, SdkConfig config) {
        initialised = config.appId != null && config.appId.matches("\\d+");
        if (config.initCallback != null) {
            if (initialised) {
                config.initCallback.onSuccess();
            } else {
                config.initCallback.onFail(40001, "invalid app id: " + config.appId);
            }
        }
        return initialised;
    }

    /**
     * Does nothing in this stub; in the SDK it switches personalised ad recommendation.
     */
    public static void setPersonalRecommend(boolean enabled) {
    }

    public static void setProgrammaticRecommend(boolean enabled) {
    }

    public static KsLoadManager getLoadManager() {
        return new KsLoadManager(initialised);
    }
}
