// Stand-in for the Tencent YLH/GDT ad SDK (com.qq.e); not the vendor's code.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The SDK fetches a banner and calls onADReceive; here onNoAD always follows.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(GDTAdSdk.loadError(posId)));
    }

    public void setRefresh(int seconds) {
    }

    public int getECPM() { return -1; }

    public void sendWinNotification(int price) {
    }

    public void destroy() {
        removeAllViews();
    }
}
