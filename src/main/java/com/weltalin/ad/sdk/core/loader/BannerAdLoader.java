/*
 * Loads a banner through AdLoaderCore and shows it inside a caller-supplied LinearLayout,
 * dispatching on the configured platform: CSJ, YLH or Mintegral. Load and show each build a fresh
 * map of extra values for adLoaderFactory from this loader's fields, and factory callbacks are
 * routed into this loader's onAdLoaded, onAdShown, onAdClicked and similar methods with the same
 * config. Each show first destroys any previously recorded platform object, then records the new
 * one so destroyAd can release it by reflection.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import container.AdContainer;

import com.weltalin.ad.sdk.core.listener.BannerAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdSize;
import com.weltalin.ad.sdk.enums.OrientationEnum;
import com.weltalin.ad.sdk.interfaces.AdLoadAndShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdLoaderInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseFeedInterface;
import com.weltalin.ad.sdk.util.DeviceUtil;

import app.ad.config.AdConfigure;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdLoader extends AdLoaderCore<BannerAdListener> {

    /**
     * 父容器, 必须是{@link LinearLayout}类型
     */
    protected final ViewGroup mContainer;
    /**
     * Passed as "mSize" to CSJ and Mintegral loads and to Mintegral show; null when the
     * screen-width constructor is used.
     */
    private final AdSize mSize;
    /**
     * Normalised in the constructor: screen width if the given width was <=0, capped at 1080 in
     * landscape.
     */
    private final int mContainerWidth;

    /**
     * Read for Mintegral at load time and for YLH at show time, so set it before the matching
     * call.
     */
    private int mSlideInterval;
    private boolean mAllowShowCloseBtn;
    /**
     * Platform ad objects recorded after each show, one per platform; destroyAd acts on whichever
     * are non-null.
     */
    private Object mViewCsj;
    private Object mViewMB;
    private Object mViewYlh;

    /**
     * 使用此构造函数时, 实际Banner广告将会展示在宽度为屏幕宽度, 高度为自适应的区域中
     * <p/>
     * activity 上下文
     * adSourceId 广告资源id
     *
     * @param container  父容器, 必须是{@link LinearLayout}类型
     * @param listener   广告结果监听
     */
    public BannerAdLoader(Activity activity, long adSourceId, ViewGroup container, BannerAdListener listener) {
        this(activity, adSourceId, container, DeviceUtil.getScreenWidth(activity), null, listener);
    }

    /**
     * 使用此构造函数时, 实际Banner广告将会展示在宽度为给定宽度的区域中
     * <p/>
     * activity 上下文
     * adSourceId 广告资源id
     *
     * @param container  父容器, 必须是{@link LinearLayout}类型
     * @param width      传入的宽度
     * @param size       传入的尺寸
     * @param listener   广告结果监听
     */
    public BannerAdLoader(Activity activity, long adSourceId, ViewGroup container, int width, AdSize size, BannerAdListener listener) {
        super(activity, adSourceId, listener);
        // Rejects null and non-LinearLayout containers up front, so later code can treat
        // mContainer as a LinearLayout.
        if (container == null) {
            throw new IllegalArgumentException("容器参数不能为null");
        } else if (!(container instanceof LinearLayout)) {
            throw new IllegalArgumentException("容器必须是LinearLayout类型");
        }
        if (width <= 0) {
            // 宽度不能<=0
            width = DeviceUtil.getScreenWidth(activity);
        }
        // mOrientation comes from the superclass constructor, which has already run. Example:
        // width 2400 in landscape becomes 1080, 720 stays 720; portrait applies no cap.
        if (mOrientation == OrientationEnum.LANDSCAPE) {
            // 横屏状态下,Banner宽度以1080为上限
            width = (int) Math.min(width, 1080.0F);
        }
        mContainer = container;
        mContainerWidth = width;
        mSize = size;
    }

    /**
     * 关闭Banner广告
     */
    public void closeAd() {
        // Only detaches views from the container; the platform ad objects are released by
        // destroyAd, not here.
        mContainer.removeAllViews();
    }

    /**
     * 销毁Banner广告
     */
    public void destroyAd() {
        // CSJ and YLH objects are released through a no-arg destroy method, Mintegral through
        // release. The fields are kept after the call, so later calls, including the one at the
        // start of show, invoke the method on the same objects again.
        if (mViewCsj != null) {
            destroyCsjOrYhlAd(mViewCsj, "destroy");
        }
        if (mViewYlh != null) {
            destroyCsjOrYhlAd(mViewYlh, "destroy");
        }
        if (mViewMB != null) {
            destroyCsjOrYhlAd(mViewMB, "release");
        }
    }

    /**
     * Looks up a public no-argument method by name via reflection and invokes it; exceptions from
     * the lookup or the invocation are printed and swallowed, not propagated.
     */
    private void destroyCsjOrYhlAd(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.invoke(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否允许 Banner 广告展示关闭按钮
     *
     * @param allow 允许
     */
    public void setAllowShowCloseBtn(boolean allow) {
        mAllowShowCloseBtn = allow;
    }

    /**
     * 轮播间隔时间
     */
    public void setSlideIntervalTime(int time) {
        mSlideInterval = time;
    }

    @Override
    protected void load(AdConfigure config) {
        // Platforms other than CSJ, YLH and Mintegral fall through the switch, so no load starts
        // and no callback fires from here; a null platform throws NullPointerException at the
        // switch.
        AdPlatformEnum platform = config.getPlatform();
        switch (platform) {
            case PLATFORM_CSJ:
                loadCsj(config);
                break;
            case PLATFORM_YLH:
                loadYlh(config);
                break;
            case PLATFORM_MINTEGRAL:
                loadMintegral(config);
                break;
        }
    }

    @Override
    protected void show(AdContainer container) {
        // Releases any previously recorded platform object before a new banner is shown into the
        // same container.
        destroyAd();
        AdConfigure config = container.getConfig();
        AdPlatformEnum platform = config.getPlatform();
        switch (platform) {
            case PLATFORM_CSJ:
                showCsj(container, config);
                break;
            case PLATFORM_YLH:
                showYlh(container, config);
                break;
            case PLATFORM_MINTEGRAL:
                showMintegral(container, config);
                break;
        }
    }

    private void loadCsj(final AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        // CSJ load sends only the size; its callback reports load success or failure, while show
        // events come from the show callback.
        extraValues.put("mSize", mSize);
        adLoaderFactory.load(config, extraValues, new AdLoaderInterface() {
            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }

            @Override
            public void onLoadSuccess(Object ad) {
                onAdLoaded(config, ad);
            }
        });
    }

    private void loadYlh(AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        loadYlhOrMintegral(config, extraValues);
    }

    private void loadMintegral(AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        // Mintegral takes size, close-button flag and slide interval here, so their setters must
        // be called before load.
        extraValues.put("mSize", mSize);
        extraValues.put("mAllowShowCloseBtn", mAllowShowCloseBtn);
        extraValues.put("mSlideInterval", mSlideInterval);

        loadYlhOrMintegral(config, extraValues);
    }

    private void loadYlhOrMintegral(final AdConfigure config, Map<String, Object> extraValues) {
        // YLH and Mintegral load with a callback that also carries click, shown, dismissed and
        // show-failure events, which is why their show paths pass a null listener. Completion and
        // reward events are ignored.
        adLoaderFactory.load(config, extraValues, mType, new AdLoadAndShowBaseInterface() {
            @Override
            public void onAdClick(Object ad) {
                onAdClicked(config, ad);
            }

            @Override
            public void onAdCompleted(Object ad) {
            }

            @Override
            public void onAdDismissed(Object ad) {
                BannerAdLoader.this.onAdDismissed(config, ad);
            }

            @Override
            public void onAdShown(Object ad) {
                BannerAdLoader.this.onAdShown(config, ad);
            }

            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }

            @Override
            public void onLoadSuccess(Object ad) {
                onAdLoaded(config, ad);
            }

            @Override
            public void onRewarded(Object ad) {

            }

            @Override
            public void onShowFail(AdError error) {
                onAdShowError(config, error);
            }
        });
    }

    private void showCsj(final AdContainer container, final AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        extraValues.put("mContainer", mContainer);
        adLoaderFactory.show(config, extraValues, container, new AdShowBaseFeedInterface() {

            @Override
            public void onAdClick(Object ad) {
                onAdClicked(config, ad);
            }

            @Override
            public void onAdCompleted(Object ad) {
            }

            @Override
            public void onAdDismissed(Object ad) {
            }

            @Override
            public void onAdReady(List list) {
            }

            @Override
            public void onAdShown(Object ad) {
                BannerAdLoader.this.onAdShown(config, ad);
            }

            @Override
            public void onDislikeDismissed(Object ad) {
                BannerAdLoader.this.onDislikeDismissed();
            }

            @Override
            public void onDislikeSelected(Object ad, String msg) {
                BannerAdLoader.this.onDislikeSelected(msg);
            }

            @Override
            public void onDislikeShown(Object ad) {
                BannerAdLoader.this.onDislikeShown();
            }

            @Override
            public void onShowFail(AdError error) {
                // CSJ show failures go through onAdShowErrorSafety with the flag true; the feed
                // loader passes false on its matching path.
                onAdShowErrorSafety(config, error, config.getPlatform(), true);
            }
        });
        // Recorded after the show call, so the destroyAd at the next show releases this object.
        mViewCsj = container.getAdData();
    }

    private void showYlh(AdContainer container, AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        extraValues.put("mSlideInterval", mSlideInterval);
        extraValues.put("mContainer", mContainer);
        extraValues.put("mContainerWidth", mContainerWidth);
        // No listener is passed because events for this platform were wired when it was loaded.
        adLoaderFactory.show(config, extraValues, container, null);
        mViewYlh = container.getAdData();
    }

    private void showMintegral(AdContainer container, AdConfigure config) {
        Map<String, Object> extraValues = new HashMap<>();
        extraValues.put("mSize", mSize);
        extraValues.put("mContainer", mContainer);
        extraValues.put("mContainerWidth", mContainerWidth);
        // Recorded before the show call, so it is already set if show throws; a later destroyAd
        // calls release on it.
        mViewMB = container.getAdData();
        adLoaderFactory.show(config, extraValues, container, null);
    }
}
