// Stand-in for the Kuaishou (KS) ad SDK (com.kwad.sdk); not the vendor's code.
package com.kwad.sdk.api;

import java.util.Map;

public final class KsScene {
    final long posId;

    private KsScene(Builder builder) {
        this.posId = builder.posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) { this.posId = posId; }
        /**
         * Only posId is kept; the SDK sends these settings with its ad request.
         */
        public Builder setBackUrl(String url) { return this; }
        public Builder width(int width) { return this; }
        public Builder height(int height) { return this; }
        public Builder adNum(int count) { return this; }
        public Builder screenOrientation(int orientation) { return this; }
        public Builder rewardCallbackExtraData(Map<String, String> data) { return this; }
        public KsScene build() { return new KsScene(this); }
    }
}
