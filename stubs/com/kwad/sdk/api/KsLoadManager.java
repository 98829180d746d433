// Stand-in for the Kuaishou (KS) ad SDK (com.kwad.sdk); not the vendor's code.
// Every load is answered on the main thread through the listener's onError: no ad fills the
// scene's position (NO_FILL), or the SDK was not initialised (NOT_INITIALISED).
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class KsLoadManager {
    static final int NO_FILL = 40003;
    static final int NOT_INITIALISED = 40002;

    public interface FeedAdListener {
        void onError(int code, String msg);
        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);
        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);
        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
        void onRequestResult(int adCount);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);
        void onSplashScreenAdLoad(KsSplashScreenAd ad);
        void onRequestResult(int adCount);
    }

    private final boolean initialised;

    KsLoadManager(boolean initialised) {
        this.initialised = initialised;
    }

    private int code() {
        return initialised ? NO_FILL : NOT_INITIALISED;
    }

    private String message(KsScene scene) {
        return initialised ? "no fill for position " + scene.posId : "sdk not initialised";
    }

    /**
     * The SDK requests ads from its servers and can deliver them to the load callback; this stub
     * never does, so every load here ends in onError.
     */
    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(code(), message(scene)));
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(code(), message(scene)));
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestResult(0));
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(code(), message(scene)));
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(code(), message(scene)));
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestResult(0));
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(code(), message(scene)));
    }
}
