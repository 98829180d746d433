// Stand-in for the Kuaishou (KS) ad SDK (com.kwad.sdk); not the vendor's code.
package com.kwad.sdk.api;

public final class KsVideoPlayConfig {
    private KsVideoPlayConfig() {
    }

    public static class Builder {
        /**
         * Arguments ignored here, unlike in the SDK.
         */
        public Builder showLandscape(boolean landscape) { return this; }
        public Builder videoSoundEnable(boolean enable) { return this; }
        public KsVideoPlayConfig build() { return new KsVideoPlayConfig(); }
    }
}
