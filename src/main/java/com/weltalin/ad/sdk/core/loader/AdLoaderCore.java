/*
 * Runs the shared load-and-show cycle for one ad placement: subclasses only load a single
 * configured source and show one cached ad, while this base class fetches the placement policy,
 * starts every configured source on its own thread and gathers the results into AdPool for the
 * loader's ad type. A round is tracked by the mRecursioning flag, a CountDownLatch sized to the
 * number of configures, one WaitAdTimer per position and one group WaitAdMaxTimer. Either the
 * latch reaching zero or the group timer expiring ends the round through handleData, which merges
 * the collected containers into the pool and shows one if a show was requested meanwhile.
 * Callbacks such as onAdLoaded, onAdShown and onAdDismissed report a tracking event and forward to
 * the single listener given at construction.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import container.AdContainer;

import com.weltalin.ad.sdk.application.XCAdSDK;
import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.config.XCAdHolder;
import com.weltalin.ad.sdk.core.ad.SingleFeedAd;
import com.weltalin.ad.sdk.core.listener.AdListener;
import com.weltalin.ad.sdk.core.listener.BannerAdListener;
import com.weltalin.ad.sdk.core.listener.FeedAdListener;
import com.weltalin.ad.sdk.core.listener.RewardAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdEventSign;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.enums.OrientationEnum;
import com.weltalin.ad.sdk.cache.store.PolicyStore;
import com.weltalin.ad.sdk.cache.store.AdPool;
import com.weltalin.ad.sdk.interfaces.AdPlatformLoaderFactory;
import com.weltalin.ad.sdk.net.ApiResponse;
import com.weltalin.ad.sdk.net.api.AdService;
import com.weltalin.ad.sdk.subscriber.ErrorListener;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;
import com.weltalin.ad.sdk.util.ToastUtils;

import app.ad.config.AdConfigure;
import app.ad.config.AdPlaceConfig;
import app.ad.report.AdEventReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * @Description: 广告加载器父类，子类实现具体的数据加载与广告展示。
 */

public abstract class AdLoaderCore<T extends AdListener> {

    private static final long WAIT_AD_TICK = 200;//计时器轮询间隔
    /**
     * Per-position timeout inside a round, and the group timeout used when no policy is cached:
     * 10000 ms in debug builds, 3000 ms otherwise.
     */
    private static final int RECURSION_MAX_TIME = XCAdSDKApp.isDebug() ? 10 * 1000 : 3 * 1000;//单个广告请求的默认超时时间（毫秒）
    private static final int RECURSION_MAX_LIMIT = 10;

    /**
     * Each loader instance keeps its own listener and sends its callbacks only to it.
     */
    private AdListener mAdListener;
    /**
     * Counts the configures of the current round still outstanding; loadMoreData replaces it each
     * round and cancelAllTimer drains it to zero so the waiting thread is released.
     */
    private CountDownLatch mLatch;
    /**
     * Group timer bounding the whole round; non-null only while a round is running.
     */
    private AdLoaderCore<T>.WaitAdMaxTimer mWaitAdMaxTimer;
    /**
     * Per-position timers keyed by position ID; loaded data is kept only while its entry is
     * present. Created by resetWaitTimerMap, which first runs inside loadMoreData, so it is null
     * before the first round.
     */
    private Map<String, AdLoaderCore<T>.WaitAdTimer> mWaitAdTimerMap;
    /**
     * Threads started for each position in the current round, keyed the same way; the map is
     * replaced when the round is reset.
     */
    private Map<String, Thread> mWaitThreadMap;
    /**
     * Whether handleData and loader-thread failures reach the listener; false for the silent
     * refill after a dismissal.
     */
    private boolean needListener;
    /**
     * Set when a show was requested before data was ready; handleData clears it and then shows
     * from the pool.
     */
    private boolean waitShow;

    protected Activity mContext;
    protected AdType mType;//🔥🔥🔥展示方式🔥🔥🔥
    protected String mPolicyKey;
    protected long mPosId;//聚合广告位ID
    protected OrientationEnum mOrientation;
    protected List<AdContainer> adTemplateList; //模板
    protected boolean mReadyToSendImpression = true;//是否准备好上报广告曝光

    protected final AdPlatformLoaderFactory adLoaderFactory;

    public AdLoaderCore(Activity context, long posId, T listener) {
        mContext = context;
        adLoaderFactory = new AdPlatformLoaderFactory(context);
        mPosId = posId;
        adTemplateList = new ArrayList<>();

        if (mPosId <= 0) {
            throw new IllegalArgumentException("无效的聚合广告位ID");
        }
        if (listener == null) {
            throw new IllegalArgumentException("事件参数不能为null");
        }

        mAdListener = listener;

        // The concrete subclass picks the ad type and the PolicyStore key its policy is cached
        // under; a subclass outside these six leaves both null.
        if (this instanceof SplashAdLoader) {
            mType = AdType.SPLASH;
            mPolicyKey = "jo_splash_policy";
        } else if (this instanceof RewardAdLoader) {
            mType = AdType.REWARDED;
            mPolicyKey = "jo_reward_policy";
        } else if (this instanceof FullScreenAdLoader) {
            mType = AdType.FULLSCREEN;
            mPolicyKey = "jo_full_screen_policy";
        } else if (this instanceof InterstitialAdLoader) {
            mType = AdType.INTERSTITIAL;
            mPolicyKey = "jo_interstitial_policy";
        } else if (this instanceof BannerAdLoader) {
            mType = AdType.BANNER;
            mPolicyKey = "jo_banner_policy";
        } else if (this instanceof FeedAdLoader) {
            mType = AdType.FEED;
            mPolicyKey = "jo_feed_policy";
        }
        // Only SCREEN_ORIENTATION_LANDSCAPE maps to landscape; any other requested orientation,
        // including sensor or reverse landscape, becomes portrait. setOrientation can override it
        // later.
        mOrientation = context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;
    }

    public void setOrientation(OrientationEnum orientation) {
        mOrientation = orientation;
    }

    /**
     * 加载广告
     */
    public void load() {
        load(false);
    }

    /**
     * show and loadAndShow behave the same: both show a usable pooled ad, or else load first and
     * show when the round completes.
     */
    public void show() {
        startToShow(false);
    }

    /**
     * 1.缓存中无该类型广告缓存时，先load，加载完毕后显示。
     * 2.缓存中有该类型广告缓存时，直接显示。
     */
    public void loadAndShow() {
        startToShow(false);
    }

    private void load(boolean refresh) {
        load(refresh, true);
    }

    /**
     * refresh becomes waitShow, so a load started from startToShow shows its result when the round
     * finishes.
     */
    private void load(boolean refresh, boolean needListener) {
        Log.dp("load");

        // Fails at once when the SDK has no media settings or a round is already running, so this
        // path never starts overlapping rounds.
        if (XCAdSDK.getMediaWebVO() != null && !mRecursioning) {
            this.needListener =needListener;
            waitShow = refresh;
            AdPool.getInstance().onPoolChanged(mType);
            // Refills only when the pool holds at most one ad; e.g. with 3 pooled ads no request
            // is made and the listener is told the ad is already loaded.
            if (AdPool.getInstance().poolSize(mType) <= 1) {
                preload();
            } else {
                if (this.needListener) getAdListener().onAdLoaded();
            }
        } else {
            AdError adError = ErrorEnum.ERR_LOAD.rsp(AdPlatformEnum.PLATFORM_DY, mType);
            getAdListener().onAdLoadError(adError);
        }
    }

    protected abstract void show(AdContainer adContainer);

    /**
     * 按单个广告配置加载广告
     */
    protected abstract void load(AdConfigure adConfigure);

    /**
     * 将加载到的广告数据加入待处理列表
     */
    public void handleAdLoadData(AdConfigure adConfigure, Object adData) {
        // Containers collect in adTemplateList, which loadMoreData replaces per round and
        // handleData merges into the pool.
        AdContainer adContainer = new AdContainer(adData, adConfigure);
        adTemplateList.add(adContainer);
    }

    /**
     * True from the start of a round in loadMoreData until cancelAllTimer; it blocks new loads,
     * decides whether loaded data is kept and tells the waiting thread whether to post handleData.
     */
    private boolean mRecursioning = false;//递归加载数据标志🔥🔥🔥

    private final AtomicInteger mRecursionIndex = new AtomicInteger(0);//递归加载广告位配置连标记🔥🔥🔥

    /**
     * 广告加载成功回调🔥🔥🔥
     */
    protected void onAdLoaded(AdConfigure adConfigure, Object adData) {
        onAdLoaded(adConfigure, adData, adConfigure.getAdType());
    }

    protected void onAdLoaded(AdConfigure adConfigure, Object adData, AdType type) {
        Log.ep(String.format("加载到数据[%s]", adData));

        trackSuccess(adConfigure);

        //如果是循环加载中，则将数据填充入广告缓存中
        WaitAdTimer waitAdTimer = mWaitAdTimerMap.get(adConfigure.getPositionId());

        // Data is kept only if the position's timer has not finished and the round still runs;
        // cancelling the timer removes its entry, so a second callback for the same position is
        // discarded.
        if (waitAdTimer != null && mRecursioning) {
            Log.ep(String.format("未超时，去添加缓存[%s]", adData));
            //如果没有超时，则添加缓存
            waitAdTimer.unregisterAndCancel();
            handleAdLoadData(adConfigure, adData);//处理加载到的数据，加入缓存
        } else {
            //如果已经超时，则不执行操作
            Log.ep(String.format("已超时，忽略本次缓存[mRecursioning : %s，waitTimer ： %s]", mRecursioning, waitAdTimer));
            Log.ep(String.format("mWaitAdTimerMap: %s", mWaitAdTimerMap));
        }

        //倒计时-1
        if (mLatch != null) {
            // Counted down even when the data was discarded, so every success moves the round
            // toward completion.
            if (mLatch.getCount() > 0) {
                mLatch.countDown();
            }
        }
    }

    protected void onAdReady(AdConfigure adConfigure, Object data) {
        onAdReady(adConfigure, data, adConfigure.getAdType());
    }

    /**
     * Feed listeners receive the data cast to a list of SingleFeedAd, so feed subclasses must pass
     * such a list; every other listener just gets onAdLoaded.
     */
    protected void onAdReady(AdConfigure adConfigure, Object data, AdType type) {
        Log.ep("渲染完毕");
        if (getAdListener() instanceof FeedAdListener) {
            ((FeedAdListener) getAdListener()).onAdReady((List<SingleFeedAd>)data);
        } else {
            getAdListener().onAdLoaded();
        }
    }

    //加载数据失败
    protected void onAdLoadError(AdConfigure adConfigure, AdError error) {
        Log.ep(String.format("加载数据失败[%s]", error));
        trackFailure(adConfigure);

        WaitAdTimer waitAdTimer = mWaitAdTimerMap.get(adConfigure.getPositionId());
        // Unlike onAdLoaded, the latch is counted down only while the position's timer is still
        // registered; after that timer has finished, this error leaves the count unchanged.
        if (waitAdTimer != null) {
            waitAdTimer.unregisterAndCancel();//如果数据请求异常，则提前取消定时器
            //倒计时-1
            if (mLatch != null) {
                if (mLatch.getCount() > 0) {
                    mLatch.countDown();
                }
            }
        }
    }

    //广告关闭回调
    protected void onAdDismissed(AdConfigure adConfigure, Object adData) {
        // A closed ad frees a pool slot, so when at most one ad remains a reload starts with
        // needListener false, keeping the refill out of the listener's callbacks.
        trackClose(adConfigure);

        //if at most 1 ad in Pool, reload it
        if (AdPool.getInstance().poolSize(mType) <= 1) {
            load(false, false);
        }

        if (getAdListener() instanceof FeedAdListener) {
            ((FeedAdListener) getAdListener()).onAdDismissed((SingleFeedAd)adData);
        } else {
            getAdListener().onAdDismissed();
        }
    }

    /**
     * 广告展示成功回调
     */
    protected void onAdShown(AdConfigure adConfigure, Object adData) {
        onAdShown(adConfigure, adData, adConfigure.getAdType());
    }

    protected void onAdShown(AdConfigure adConfigure, Object adData, AdType type) {
        Log.ep("广告曝光");

        trackImpression(adData, adConfigure);

        getAdListener().onAdShown();
    }

    //广告展示错误
    protected void onAdShowError(AdConfigure adConfigure, AdError adShowError) {
        Log.ep("广告播放异常");
        trackFailure(adConfigure);

        getAdListener().onAdShowError(adShowError);
    }

    protected void onAdShowErrorSafety(AdConfigure adConfigure, AdError adShowError, AdPlatformEnum platformEnum, boolean tryAgain) {
        Log.e(GsonUtils.gsonString(adShowError));

        if (mContext.isFinishing()) return;

        onAdShowError(adConfigure, adShowError);
    }

    protected void onDislikeDismissed() {
        Log.ep("Dislike列表关闭");
        if (getAdListener() instanceof FeedAdListener) {
            ((FeedAdListener) getAdListener()).onDislikeDismissed();
        }
    }

    protected void onDislikeShown() {
        Log.ep("Dislike展示");
        if (getAdListener() instanceof FeedAdListener) {
            ((FeedAdListener) getAdListener()).onDislikeShown();
        }
    }

    protected void onDislikeSelected(SingleFeedAd adData, String message) {
        Log.ep(String.format("选择了Dislike的理由：%s", message));
        if (getAdListener() instanceof FeedAdListener) {
            ((FeedAdListener) getAdListener()).onDislikeSelected(adData, message);
        }
    }

    protected void onDislikeSelected(String message) {
        if (getAdListener() instanceof BannerAdListener) {
            ((BannerAdListener) getAdListener()).onDislikeSelected(message);
        }
    }

    /**
     * 广告点击
     */
    protected void onAdClicked(AdConfigure adConfigure, Object adData) {
        onAdClicked(adConfigure, adData, adConfigure.getAdType());
    }

    /**
     * 广告点击
     */
    protected void onAdClicked(AdConfigure adConfigure, Object adData, AdType type) {
        trackClick(adConfigure);

        if (getAdListener() instanceof FeedAdListener) {
            ((FeedAdListener) getAdListener()).onAdClicked((SingleFeedAd)adData);
        } else {
            getAdListener().onAdClicked();
        }

    }

    /**
     * The listener is cast to RewardAdListener without a check, so only loaders whose listener
     * implements it may call this.
     */
    protected void onRewarded(AdConfigure adConfigure, Object adData) {
        ((RewardAdListener) getAdListener()).onRewarded();
        Log.ep("激励视频完成");
    }

    protected void onAdCompleted(AdConfigure adConfigure, Object adData) {
        onAdCompleted(adConfigure, adData, adConfigure.getAdType());
    }

    protected void onAdCompleted(AdConfigure adConfigure, Object data, AdType type) {
        Log.ep("播放完成");
        if (getAdListener() instanceof RewardAdListener) {
            ((RewardAdListener) getAdListener()).onAdCompleted();
        }
    }

    /**
     * 预加载：有策略则直接加载数据，否则先请求策略🔥🔥🔥
     */
    private void preload() {
        int n = AdPool.getInstance().poolSize(mType);
        Log.dp(String.format("广告缓存池容量为%s，预加载第一组[%s]：", n, mType.getId()) + (n <= 1));

        // A cached policy starts the round at once; otherwise the policy is fetched first and
        // getPlaceAdList starts the round when it arrives.
        if (PolicyStore.getInstance().getPolicy(mPolicyKey) != null) {
            loadMoreData();
        } else {
            getPlaceAdList(true);
        }
    }

    /**
     * 将本轮加载到的数据并入缓存池🔥🔥🔥
     */
    private void handleData() {
        // Ending the round first resets mRecursioning, so the startToShow call below pulls from
        // the pool instead of only setting waitShow again.
        cancelAllTimer();
        Log.ep("处理数据中...");

        if (adTemplateList.size() > 0) {
            // New containers go after the existing pool content; e.g. a pool of [A] and a round
            // yielding [B, C] becomes [A, B, C].
            List<AdContainer> merged = new ArrayList<>();
            merged.addAll(AdPool.getInstance().getPool(mType));
            merged.addAll(adTemplateList);
            AdPool.getInstance().updatePool(mType, merged);

            // startToShow gets needRefresh true so that, if none of the new ads is usable, it does
            // not start yet another load.
            if (waitShow) {
                Log.ep("处理数据完毕，展示中...");
                waitShow = false;
                startToShow(true);
            }

            if (needListener) getAdListener().onAdLoaded();
        } else {
            Log.ep("处理数据完毕，但数据为空");

            // An empty round reports a show error when a show was pending and a load error
            // otherwise, both only when needListener is set.
            if (waitShow) {
                waitShow = false;
                AdError adError = ErrorEnum.ERR_SHOW.rsp(AdPlatformEnum.PLATFORM_DY, mType);
                if (needListener) getAdListener().onAdShowError(adError);
            } else {
                AdError adError = ErrorEnum.ERR_LOAD.rsp(AdPlatformEnum.PLATFORM_DY, mType);
                if (needListener) getAdListener().onAdLoadError(adError);
            }
        }
    }

    /**
     * 请求并更新广告位策略🔥🔥🔥
     */
    private void getPlaceAdList(boolean isLoadMoreData) {
        Log.dp(String.format("准备请求更新广告位策略：needLoadMoreData = %s", isLoadMoreData));

        // The cached policy is cleared before the request and stays cleared if the request fails.
        PolicyStore.getInstance().clearPolicy(mPolicyKey);

        AdService.fetchPlaceConfig(mPosId, new ErrorListener<ApiResponse<AdPlaceConfig>>() {
            @Override
            public void onNext(ApiResponse<AdPlaceConfig> adConfigResponse) {
                AdPlaceConfig adConfig = adConfigResponse.getData();

                // A response without data goes through onError with the no-config code, so both
                // failure paths report the same way.
                if (adConfig == null) {
                    ApiResponse<AdPlaceConfig> response = new ApiResponse<>();
                    response.setCode(ErrorEnum.ERR_REMOTE_NO_POS_AD_CONFIGS.getId());
                    response.setMsg(ErrorEnum.ERR_REMOTE_NO_POS_AD_CONFIGS.getName());
                    onError(response);
                    return;
                }

                // The policy is cached under this loader's key only after applyAdTypes has run on
                // it.
                adConfig.applyAdTypes();
                PolicyStore.getInstance().setPolicy(mPolicyKey, adConfig);

                if (isLoadMoreData) {
                    loadMoreData();
                }
            }

            @Override
            public void onError(ApiResponse response) {
                //更新配置失败
                Log.ep(String.format("更新策略失败[%s]", mType.getId()));

                // Failures reach the listener only when this fetch was meant to start a load.
                if (isLoadMoreData) {
                    AdError adError = AdError.build(AdPlatformEnum.PLATFORM_DY, mType, response.getCode(), "更新策略失败：" + response.getMsg());

                    getAdListener().onAdLoadError(adError);
                }
            }
        });
    }

    /**
     * 具体业务处理逻辑🔥🔥🔥
     * 执行本方法作为循环加载数据的入口🔥🔥🔥
     */
    private void loadMoreData() {
        // Entry point of a round: reads the cached policy and starts one load per configure in
        // parallel.
        AdPlaceConfig adConfig = PolicyStore.getInstance().getPolicy(mPolicyKey);
        if (adConfig == null || adConfig.getAllConfigures().size() == 0) {
            //如果没有任何配置，则直接不加载
            AdError adError = ErrorEnum.ERR_LOAD.rsp(AdPlatformEnum.PLATFORM_DY, mType);

            if (waitShow) {
                getAdListener().onAdShowError(adError);
            } else {
                getAdListener().onAdLoadError(adError);
            }

            Log.ep("暂无可用SDK媒体渠道，请检查配置");
            return;
        }

        if (mRecursioning) {//如果正在执行加载流程，则本次load回调加载失败🔥🔥🔥
            AdError adError = ErrorEnum.ERR_LOAD.rsp(AdPlatformEnum.PLATFORM_DY, mType);
            getAdListener().onAdLoadError(adError);

            return;
        }

        cancelAllTimer();//每次开启循环，都需要先删除之前的定时器🔥🔥🔥

        mRecursioning = true;
        // One count per configure; e.g. 4 configures give a latch of 4, released after four
        // counted callbacks or when the group timeout drains it.
        mLatch = new CountDownLatch(adConfig.getAllConfigures().size());

        startWaitAdMaxTimer();//组外计时器

        // A fresh list per round, so containers from an earlier round are not merged into the pool
        // a second time.
        adTemplateList = new ArrayList<>();

        for (AdConfigure bean : adConfig.getAllConfigures()) {
            //组内循环计时器🔥🔥🔥
            AdLoaderCore<T>.WaitAdTimer waitAdTimer = new WaitAdTimer(RECURSION_MAX_TIME, WAIT_AD_TICK, bean.getPositionId());
            // registerAndStart already stores the timer, so the put below stores the same value
            // again. Configures sharing a position ID share one map entry, the later timer
            // replacing the earlier.
            waitAdTimer.registerAndStart();
            trackRequest(bean);

            mWaitAdTimerMap.put(bean.getPositionId(), waitAdTimer);

            // Each configure loads on its own thread, so a slow source does not hold up the
            // others; loadSafety turns exceptions into load errors.
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.ep(String.format("加载数据config【%s】。。。", bean));
                    loadSafety(bean);//开启线程加载数据🔥🔥
                }
            });
            mThread.start();
            mWaitThreadMap.put(bean.getPositionId(), mThread);//记录加载线程
        }

        //子线程等待所有加载线程结束
        final CountDownLatch latch = mLatch;
        // A separate thread blocks on the latch so the calling thread is not held up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    Log.ep("等待加载数据结束");
                    // cancelAllTimer drains the old latch and, when a new round starts, mLatch is
                    // replaced while mRecursioning turns true again; checking both keeps
                    // handleData from running twice for one round.
                    if (!mRecursioning || latch != mLatch)
                        return;
                    //切回主线程处理数据
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handleData();//最终加载完毕
                        }
                    });
                } catch (InterruptedException interruptedException) {
                    // An interrupted wait reports error code 999 and ends the round.
                    AdError adError = AdError.build(AdPlatformEnum.PLATFORM_DY, mType, 999, "加载失败");

                    getAdListener().onAdLoadError(adError);
                    cancelAllTimer();
                }
            }
        }).start();
    }

    /**
     * Runs on a loader thread; an exception from the subclass's load is reported for that
     * configure's platform and tracked as a failure, but the latch is not counted down, so the
     * round then waits for the group timer.
     */
    private void loadSafety(AdConfigure bean) {
        try {
            load(bean);
        } catch (Exception e) {
            e.printStackTrace();
            Log.ep("loadSafetyError：" + e);

            AdPlatformEnum platformEnum = bean.getPlatform();
            AdError adError = ErrorEnum.ERR_LOAD.rsp(platformEnum, mType);

            if (needListener) getAdListener().onAdLoadError(adError);

            trackFailure(bean);
        }
    }

    /**
     * 循环递归计时器🔥🔥🔥
     * 提示：WaitAdTimer + WaitAdMaxTimer共同决定是否往广告池加数据
     */
    private class WaitAdTimer extends CountDownTimer {

        /**
         * Position ID this timer is registered under in mWaitAdTimerMap.
         */
        private final String adId;

        public WaitAdTimer(long millisInFuture, long countDownInterval, String adId) {
            super(millisInFuture, countDownInterval);
            this.adId = adId;
        }

        private void registerAndStart() {
            mWaitAdTimerMap.put(adId, this);
            start();
        }

        private void unregisterAndCancel() {
            mWaitAdTimerMap.remove(adId);
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A timer still ticking after the round has ended stops itself at the next 200 ms
            // tick.
            if (!mRecursioning) {
                unregisterAndCancel();
            }
        }

        @Override
        public void onFinish() {
            // Expiry only removes the entry: late data for this position is then discarded by
            // onAdLoaded, which still counts the latch down.
            mWaitAdTimerMap.remove(adId);
        }
    }

    /**
     * 取消所有定时器🔥🔥🔥
     */
    private void cancelAllTimer() {
        // Ends the current round: stops the group timer, clears the round state, drains the latch
        // and cancels and replaces the per-position timers. It is the only path that creates the
        // two maps.
        Log.ep("删除定时器 cancelAllTimer");
        if (mWaitAdMaxTimer != null) {
            mWaitAdMaxTimer.cancel();
            mWaitAdMaxTimer = null;
        }

        //计时器恢复，持续递归开关重置🔥🔥🔥
        mRecursioning = false;
        mRecursionIndex.set(0);
        if (mLatch != null) {
            // Draining to zero releases the waiting thread, which then sees mRecursioning false
            // and returns without posting handleData.
            while (mLatch.getCount() > 0) {
                mLatch.countDown();
            }
        }

        resetWaitTimerMap();
    }

    /**
     * 组外循环计数器🔥🔥🔥
     */
    private class WaitAdMaxTimer extends CountDownTimer {
        private final long millisInFuture;

        public WaitAdMaxTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//广告位请求超时时间
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            //广告超时后处理
            Log.ep(String.format("组外计时器[超时]：millisInFuture = %s", millisInFuture));
            // Fires once after the round's time limit and ends the round with whatever arrived,
            // even if the latch has not reached zero.
            handleData();
        }
    }

    private void startWaitAdMaxTimer() {
        if (mWaitAdMaxTimer != null) {
            mWaitAdMaxTimer.cancel();
            mWaitAdMaxTimer = null;
        }

        AdPlaceConfig adConfig = PolicyStore.getInstance().getPolicy(mPolicyKey);//策略当中的单位是秒
        long millisInFuture = RECURSION_MAX_TIME;
        if (adConfig != null) {
            // The policy gives seconds; e.g. a requestTime of 3 becomes 3000 ms. Without a cached
            // policy the limit stays RECURSION_MAX_TIME.
            millisInFuture = (long) (adConfig.getRequestTime() * 1000L);//限定广告组的总请求时间
        }

        // The tick interval equals the duration and onTick does nothing, so only onFinish has an
        // effect.
        mWaitAdMaxTimer = new WaitAdMaxTimer(millisInFuture, millisInFuture);
        mWaitAdMaxTimer.start();

        Log.ep(String.format("正在开启组外计时器：future = %s，tick = %s", millisInFuture, millisInFuture));
    }

    /**
     * 清空计时器数组
     */
    private void resetWaitTimerMap() {
        // Only timers still in the map are cancelled; both maps are then replaced by new empty
        // ones.
        if (mWaitAdTimerMap != null && mWaitAdTimerMap.size() > 0) {
            for (Map.Entry<String, AdLoaderCore<T>.WaitAdTimer> entry : mWaitAdTimerMap.entrySet()) {
                AdLoaderCore<T>.WaitAdTimer value = entry.getValue();
                value.cancel();
            }
        }

        mWaitThreadMap = new HashMap<>();
        mWaitAdTimerMap = new HashMap<>();
    }

    /**
     * 展示缓存中的广告🔥🔥🔥
     * needRefresh = false 且无可用缓存时，先加载数据
     */
    private void startToShow(boolean needRefresh) {
        Log.dp("loadAndShow");

        // Without media settings nothing can be shown, and a show error is reported at once.
        if (XCAdSDK.getMediaWebVO() == null) {
            AdError adError = ErrorEnum.ERR_SHOW_SPLASH_NEED_DELAY.rsp(AdPlatformEnum.PLATFORM_DY, mType);
            getAdListener().onAdShowError(adError);

            return;
        }

        // While a round runs, the request is only remembered; handleData shows once the round
        // finishes.
        if (mRecursioning) {
            waitShow = true;
            return;
        }

        AdContainer adContainer = null;

        AdPool.getInstance().onPoolChanged(mType);
        int poolSize = AdPool.getInstance().poolSize(mType);

        if (poolSize > 0) {
            // Ads are taken from the head and removed before the check, so ads from platforms
            // whose SDK failed to initialise are dropped from the pool; e.g. a pool [X
            // uninitialised, Y ready] loses both and Y is shown.
            while (AdPool.getInstance().getPool(mType).size() > 0) {
                AdContainer tmp = AdPool.getInstance().peek(mType);
                AdPlatformEnum type = tmp.getAdConfigure().getPlatform();

                pop(tmp);//从缓存中移除

                //SDK没有初始化成功的平台，不能拿来展示
                if (!XCAdHolder.isInitSuccess(type)) {
                    continue;
                }

                Log.dp(String.format("当前底价 - 【%d】", PolicyStore.getInstance().getPolicy(mPolicyKey).getMinPrice()));
                adContainer = tmp;
                break;
            }
        }

        if (adContainer != null) {
            addPlatformView(adContainer.getAdConfigure().getPlatform());
            Log.dp(String.format("当前广告展示中[%s]：", mType.getId()) + adContainer);
            showSafety(adContainer);
        } else if (!needRefresh) {
            // Nothing usable: a first attempt loads with refresh true so the new data is shown
            // when the round ends, while a call from handleData stops here.
            load(true);//加载数据，加载完毕后展示
            Log.ep("缓存广告不可用或无缓存，先load");
        }
    }

    /**
     * 调试模式下提示当前展示的平台
     */
    protected void addPlatformView(AdPlatformEnum platformEnum) {
        if (XCAdSDKApp.isDebug()) {
            ToastUtils.showToast(mContext, platformEnum.getId());
        }
    }

    /**
     * Shows only while the activity is not finishing; exceptions from the subclass's show are
     * reported as show errors and tracked as failures.
     */
    private void showSafety(AdContainer adContainer) {
        try {
            if (!mContext.isFinishing()) {
                show(adContainer);//这里的show实际上是具体业务
            }
        } catch (Exception e) {
            AdConfigure bean = adContainer.getAdConfigure();
            AdPlatformEnum platformEnum = bean.getPlatform();
            Log.ep("tryAgain：showSafetyError：" + e);

            AdError adError = ErrorEnum.ERR_SHOW.rsp(platformEnum, mType);
            onAdShowErrorSafety(bean, adError, platformEnum, false);

            trackFailure(bean);
        }
    }

    protected <T extends AdContainer> void pop(T tmp) {
        try {
            // Pool removal errors are printed and swallowed.
            AdPool.getInstance().remove(tmp, mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private T getAdListener() {
        // Unchecked cast back to the listener type given at construction.
        return (T) mAdListener;
    }

    private void trackRequest(AdConfigure adConfigure) {
        trackEvent(adConfigure, AdEventSign.AD_REQUEST);
    }

    private void trackSuccess(AdConfigure adConfigure) {
        trackEvent(adConfigure, AdEventSign.AD_RETURN_SUCCESS);
    }

    private void trackFailure(AdConfigure adConfigure) {
        trackEvent(adConfigure, AdEventSign.AD_RETURN_FAIL);
    }

    /**
     * Subclasses may override to suppress the exposure report for particular data; onShown still
     * reaches the listener either way.
     */
    protected boolean shouldSendImpression(Object data) {
        return true;
    }

    private void trackImpression(Object data, AdConfigure adConfigure) {
        if (shouldSendImpression(data)) {
            trackEvent(adConfigure, AdEventSign.AD_EXPOSURE);
            Log.dp(String.format("曝光成功：%s", adConfigure.getPlatform().getId()));
        }
    }

    private void trackClick(AdConfigure adConfigure) {
        trackEvent(adConfigure, AdEventSign.AD_CLICK);
    }

    private void trackClose(AdConfigure adConfigure) {
        trackEvent(adConfigure, AdEventSign.AD_CLOSE);
    }

    private void trackEvent(AdConfigure adConfigure, AdEventSign adEvent) {
        // Every tracked event is reported together with this loader's placement ID.
        AdService.reportAction(AdEventReport.create(adConfigure, adEvent, mPosId));
    }

    protected void audit(@NonNull Object data, @NonNull Consumer<Object> consumer) {
        audit(data, consumer, null);
    }

    protected void audit(@NonNull Object data,
                         @NonNull Consumer<Object> consumer,
                         @Nullable Runnable onError) {
        // The consumer runs only on API 24 (N) and above; the onError runnable, when given, runs
        // afterwards on every API level whether or not the consumer ran. An exception from the
        // consumer propagates and skips onError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            consumer.accept(data);
        }
        if (onError != null) {
            onError.run();
        }
    }

    protected void poolAd(AdConfigure adConfigure, Object data) {
        poolAd(adConfigure, data, adConfigure.getAdType());
    }

    protected void poolAd(AdConfigure adConfigure, Object data, AdType type) {
        // Null data is ignored without any callback.
        if (data == null) {
            return;
        }
        try {
            // The ad goes straight into AdPool, not into this round's adTemplateList; if pushing
            // throws, the failure is reported through onAdLoadError as a no-ad error.
            audit(data, o -> AdPool.getInstance().pushAdOfType(data, adConfigure, type));
        } catch (Exception e) {
            AdPlatformEnum platform = adConfigure.getPlatform();

            AdError error = ErrorEnum.ERR_NO_AD.rsp(platform, type);
            Log.e(GsonUtils.gsonString(error));
            onAdLoadError(adConfigure, error);
        }
    }

    protected void poolFeeds(AdConfigure adConfigure, List<?> feeds) {
        poolFeeds(adConfigure, feeds, new ArrayList<>());
    }
    protected void poolFeeds(AdConfigure adConfigure, List<?> feeds, List<SingleFeedAd> wrapperList) {
        poolFeeds(adConfigure, feeds, wrapperList, null);
    }

    protected void poolFeeds(@NonNull AdConfigure adConfigure,
                             @NonNull List<?> feeds,
                             @NonNull List<SingleFeedAd> wrapperList,
                             @Nullable Supplier<Map<String, Object>> supplier) {
        AdPlatformEnum platform = adConfigure.getPlatform();
        // Extra info comes from the supplier only on API 24 and above with a supplier given;
        // otherwise each SingleFeedAd gets null.
        Map<String, Object> info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && supplier != null
                ? supplier.get() : null;
        // The counter starts at the number of non-null feeds, since a null feed is skipped
        // without a decrement.
        AtomicInteger counter = new AtomicInteger(feeds.size() - Collections.frequency(feeds, null));
        for (Object feed : feeds) {
            if (feed == null) {
                continue;
            }
            // Wrapping runs as the consumer and the count-down as audit's trailing runnable, so
            // every non-null feed decrements once, even below API 24 where nothing is wrapped.
            audit(feed, o -> wrapperList.add(new SingleFeedAd(feed, platform, info)), () -> {
                try {
                    // The list is pushed once, by the last feed; e.g. feeds [a, null, b] start the
                    // counter at 2 and push both wrappers after b. An empty or all-null list
                    // starts at 0 and pushes nothing.
                    if (counter.decrementAndGet() == 0) {
                        // An empty wrapper list, as below API 24, is not pushed.
                        if (!wrapperList.isEmpty()) {
                            AdPool.getInstance().pushAd(wrapperList, adConfigure);
                        }
                    }
                } catch (Exception e) {
                    // A push failure is reported as a no-ad load error for the configure's own ad
                    // type.
                    AdType type = adConfigure.getAdType();

                    AdError error = ErrorEnum.ERR_NO_AD.rsp(platform, type);
                    Log.e(GsonUtils.gsonString(error));
                    onAdLoadError(adConfigure, error);
                }
            });
        }
    }
}
