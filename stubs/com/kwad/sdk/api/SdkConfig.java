// Stand-in for the Kuaishou (KS) ad SDK (com.kwad.sdk); not the vendor's code.
package com.kwad.sdk.api;

public final class SdkConfig {
    final String appId;
    final KsInitCallback initCallback;

    private SdkConfig(Builder builder) {
        this.appId = builder.appId;
        this.initCallback = builder.initCallback;
    }

    public static class Builder {
        private String appId;
        private KsInitCallback initCallback;

        public Builder appId(String appId) { this.appId = appId; return this; }
        /**
         * Ignored in this stub; the SDK's builder stores these options for init.
         */
        public Builder nightThemeStyleAssetsFileName(String fileName) { return this; }
        public Builder showNotification(boolean show) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder setInitCallback(KsInitCallback callback) { this.initCallback = callback; return this; }
        public SdkConfig build() { return new SdkConfig(this); }
    }
}
