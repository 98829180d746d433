// Stand-in for the Tencent YLH/GDT ad SDK (com.qq.e); not the vendor's code.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(GDTAdSdk.loadError(posId)));
    }

    /**
     * Always false here, since no ad loads; the SDK answers true for a loaded ad that has not
     * expired or been shown.
     */
    public boolean isValid() { return false; }

    public void showAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(GDTAdSdk.loadError(posId)));
    }

    public int getECPM() { return -1; }

    public void sendWinNotification(int price) {
    }
}
