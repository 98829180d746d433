/*
 * Splash callbacks with an attached ad object that getAd returns, null before setAd.
 */
package listener;

import com.qq.e.ads.splash.SplashADListener;

/**
 * 优量汇开屏回调，带上它所属的广告对象，回调里用 getAd() 把广告对象交给加载器
 */
public abstract class AdSplashListener implements SplashADListener {

    private Object ad;

    public Object getAd() {
        return ad;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }
}
