/*
 * Interstitial callbacks that also carry one ad object; getAd returns null until setAd has been
 * called.
 */
package listener;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

/**
 * 优量汇插屏回调，带上它所属的广告对象，回调里用 getAd() 把广告对象交给加载器
 */
public abstract class AdInterstitialListener implements UnifiedInterstitialADListener {

    private Object ad;

    public Object getAd() {
        return ad;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }
}
