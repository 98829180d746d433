// Stand-in for the Tencent YLH/GDT ad SDK (com.qq.e); not the vendor's code.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;

public class SplashAD {
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay is ignored here; the SDK uses it as the fetch timeout.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(GDTAdSdk.loadError(posId)));
    }

    public void showAd(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(GDTAdSdk.loadError(posId)));
    }

    public int getECPM() { return -1; }

    public void sendWinNotification(int price) {
    }
}
