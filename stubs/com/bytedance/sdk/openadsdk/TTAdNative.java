// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk); not the vendor's code.
// Loads answer through the given listener on the main thread. This stand-in has no ads to
// serve, so every load ends in a no-fill error (code 23 for splash, as the SDK's loader reads it;
// NO_FILL for the others), or "not started" when TTAdSdk.start has not succeeded.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class TTAdNative {
    static final int NO_FILL = 20001;
    static final int NOT_STARTED = 4001;

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);
        void onSplashLoadFail(CSJAdError error);
        void onSplashRenderSuccess(CSJSplashAd ad);
        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    TTAdNative() {
    }

    private static int errorCode(int noFill) {
        return TTAdSdk.isStarted() ? noFill : NOT_STARTED;
    }

    private static String errorMessage(AdSlot slot) {
        return TTAdSdk.isStarted() ? "no fill for code id " + slot.codeId : "sdk not started";
    }

    /**
     * The timeout is ignored: the failure is posted at once, whatever its value.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSplashLoadFail(new CSJAdError(errorCode(23), errorMessage(slot))));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(errorCode(NO_FILL), errorMessage(slot)));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(errorCode(NO_FILL), errorMessage(slot)));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(errorCode(NO_FILL), errorMessage(slot)));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(errorCode(NO_FILL), errorMessage(slot)));
    }
}
