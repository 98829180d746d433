// Stand-in for the Tencent YLH/GDT ad SDK (com.qq.e); not the vendor's code.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(GDTAdSdk.loadError(posId)));
    }

    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(GDTAdSdk.loadError(posId)));
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    /**
     * Showing also reports onNoAD here, since no ad is ever received; the SDK would display the
     * loaded interstitial.
     */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(GDTAdSdk.loadError(posId)));
    }

    public void showFullScreenAD(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(GDTAdSdk.loadError(posId)));
    }

    public int getECPM() { return -1; }

    public void sendWinNotification(int price) {
    }
}
