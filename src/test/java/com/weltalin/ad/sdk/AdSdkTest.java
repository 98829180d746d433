/*
 * Runs the bundled ad SDK under Robolectric against the AdServer behind a stub HTTP server.
 * initSdk starts that server once per JVM, points backend.url at it, initialises XCAdSDK with the
 * stub media id and blocks until init reports success. The loader tests capture the show error
 * through listener() and poll with waitFor, which advances the main looper. Because the server and
 * its event log are shared by all tests, event counts are compared with a count taken just before
 * each load. The other tests exercise eCPM sorting, the ad pool, cursor storage and the audit
 * tracker directly.
 */
package com.weltalin.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elbezo.stubserver.AdServer;
import com.elbezo.stubserver.StubServer;
import com.weltalin.ad.sdk.application.XCAdSDK;
import com.weltalin.ad.sdk.application.XCAdSDKConfig;
import com.weltalin.ad.sdk.audit.AuditStateTracker;
import com.weltalin.ad.sdk.audit.ContentAuditor;
import com.weltalin.ad.sdk.cache.store.AdPool;
import com.weltalin.ad.sdk.cache.store.CursorStore;
import com.weltalin.ad.sdk.config.XCAdHolder;
import com.weltalin.ad.sdk.core.ad.SingleFeedAd;
import com.weltalin.ad.sdk.core.interfaces.IAuditResultListener;
import com.weltalin.ad.sdk.core.listener.AdListener;
import com.weltalin.ad.sdk.core.listener.BannerAdListener;
import com.weltalin.ad.sdk.core.listener.FeedAdListener;
import com.weltalin.ad.sdk.core.listener.FullScreenAdListener;
import com.weltalin.ad.sdk.core.listener.InterstitialAdListener;
import com.weltalin.ad.sdk.core.listener.RewardAdListener;
import com.weltalin.ad.sdk.core.listener.SplashAdListener;
import com.weltalin.ad.sdk.core.loader.AdLoaderCore;
import com.weltalin.ad.sdk.core.loader.AdSortUtil;
import com.weltalin.ad.sdk.core.loader.BannerAdLoader;
import com.weltalin.ad.sdk.core.loader.FeedAdLoader;
import com.weltalin.ad.sdk.core.loader.FullScreenAdLoader;
import com.weltalin.ad.sdk.core.loader.InterstitialAdLoader;
import com.weltalin.ad.sdk.core.loader.RewardAdLoader;
import com.weltalin.ad.sdk.core.loader.SplashAdLoader;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.interfaces.InitCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import app.ad.config.AdConfigure;
import container.AdContainer;

/** The bundled ad SDK against the stub ad server and the ad platforms' stand-ins (which never fill). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkTest {
    /**
     * Static so every test, and every new test instance JUnit creates, reads the same server and
     * its accumulated logs.
     */
    private static AdServer ads;
    /**
     * Per instance, so each test sees only the callbacks from its own init call.
     */
    private final List<String> initEvents = new ArrayList<>();
    private Activity activity;

    @Before
    public void initSdk() {
        // Locks on the class so the check and the start run as one step and only one server is
        // started.
        synchronized (AdSdkTest.class) {
            // one stub server per run: the SDK's API client keeps the backend.url it first saw
            if (System.getProperty("backend.url") == null || AdServer.current() == null) {
                System.setProperty("backend.url", StubServer.start(0).url());
            }
            ads = AdServer.current();
        }
        // Runs before every test; the assertion below waits for this call's own success callback.
        XCAdSDK.init(RuntimeEnvironment.getApplication(), new XCAdSDKConfig.Builder().setAppId(AdServer.MEDIA_ID).build(),
                new InitCallback() {
                    @Override
                    public void success() {
                        initEvents.add("success");
                    }

                    @Override
                    public void fail(AdPlatformEnum platform, int code, String message) {
                        // Failures are only recorded; setup fails only if no success arrives
                        // within waitFor's 15 s.
                        initEvents.add("fail " + platform.getName());
                    }
                });
        assertTrue(waitFor(() -> initEvents.contains("success")));
        // Built after init so every test gets a fresh, fully set up activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initFetchesMediaConfigFromTheAdServerAndStartsThePlatforms() {
        assertEquals(AdServer.MEDIA_ID, XCAdSDK.getMediaWebVO().getMediaId());
        assertEquals("5001121", XCAdSDK.getMediaWebVO().getAppId(AdPlatformEnum.PLATFORM_CSJ));
        assertTrue(ads.configRequests().contains("media:" + AdServer.MEDIA_ID));
        assertTrue(XCAdHolder.isInitSuccess(AdPlatformEnum.PLATFORM_CSJ));
        assertTrue(XCAdHolder.isInitSuccess(AdPlatformEnum.PLATFORM_YLH));
        assertTrue(XCAdHolder.isInitSuccess(AdPlatformEnum.PLATFORM_KS));
        assertFalse(XCAdHolder.isInitSuccess(AdPlatformEnum.PLATFORM_SIGMOB)); // not configured for this media
        // Polled because the behaviour report reaches the server asynchronously; ">0" holds even
        // when earlier tests already reported it.
        assertTrue(waitFor(() -> ads.countBehaviors("daily_open_app") > 0));
    }

    @Test
    public void splashOfPlacement12184EndsInShowErrorWhenNoPlatformFills() {
        // Baseline, because earlier tests may have logged events for this placement on the shared
        // server.
        int failsBefore = ads.countAdEvents(12184, "AD_RETURN_FAIL");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AtomicReference<AdError> error = new AtomicReference<>();
        // SplashAdListener.class matches none of the explicit branches in listener, so it gets the
        // final splash listener.
        new SplashAdLoader(activity, 12184L, container, 5000, (SplashAdListener) listener(SplashAdListener.class, error)).loadAndShow();

        assertTrue(waitFor(() -> error.get() != null));
        // The loader ends with ERR_SHOW after every platform has failed.
        assertEquals(ErrorEnum.ERR_SHOW.getId(), error.get().getCode());
        // csj, ylh and ks each answered no-fill, and the loader reported every failure
        assertTrue(waitFor(() -> ads.countAdEvents(12184, "AD_RETURN_FAIL") == failsBefore + 3));
        assertTrue(ads.configRequests().contains("adPlace:12184"));
    }

    @Test
    public void everyOtherFormatLoadsThroughThePlatformsAndReportsTheirNoFill() {
        LinearLayout bannerBox = new LinearLayout(activity);
        Map<Long, Function<AdListener, AdLoaderCore<?>>> loaders = new LinkedHashMap<>();
        loaders.put(12185L, l -> new BannerAdLoader(activity, 12185L, bannerBox, (BannerAdListener) l));
        loaders.put(12186L, l -> new FeedAdLoader(activity, 12186L, (FeedAdListener) l));
        loaders.put(12187L, l -> new InterstitialAdLoader(activity, 12187L, (InterstitialAdListener) l));
        loaders.put(12188L, l -> new RewardAdLoader(activity, 12188L, (RewardAdListener) l));
        loaders.put(12189L, l -> new FullScreenAdLoader(activity, 12189L, (FullScreenAdListener) l));
        Class<?>[] listenerTypes = {BannerAdListener.class, FeedAdListener.class, InterstitialAdListener.class,
                RewardAdListener.class, FullScreenAdListener.class};
        int i = 0;
        for (Map.Entry<Long, Function<AdListener, AdLoaderCore<?>>> e : loaders.entrySet()) {
            long place = e.getKey();
            // Baseline per placement, taken before that placement's loader runs.
            int failsBefore = ads.countAdEvents(place, "AD_RETURN_FAIL");
            AtomicReference<AdError> error = new AtomicReference<>();
            // A LinkedHashMap keeps insertion order, so listenerTypes[i] matches the loader; in
            // any other order the cast inside the lambda would throw ClassCastException.
            e.getValue().apply(listener(listenerTypes[i++], error)).loadAndShow();

            // The placement id in the message shows which format timed out.
            assertTrue("placement " + place, waitFor(() -> error.get() != null));
            assertEquals(ErrorEnum.ERR_SHOW.getId(), error.get().getCode());
            // the banner loader dispatches csj and ylh only; the others all three platforms
            int platforms = place == 12185L ? 2 : 3;
            assertTrue("placement " + place, waitFor(() -> ads.countAdEvents(place, "AD_RETURN_FAIL") == failsBefore + platforms));
        }
    }

    @Test
    public void sortingKeepsTheHighestEcpmAndSendsTheLoserALossNotice() {
        // Prices 30 and 50, so high must win.
        Bid low = new Bid(30), high = new Bid(50);
        AdContainer lowAd = new AdContainer(low, source("qqadnet", 1));
        AdContainer highAd = new AdContainer(high, source("qqadnet", 2));

        // Only the winner is returned; the lower bid is dropped from the list, not just moved
        // behind.
        List<?> sorted = AdSortUtil.sortByEcpm(Arrays.asList(lowAd, highAd));

        assertEquals(Arrays.asList(highAd), sorted);
        // The loser's notice carries lossReason 1 and adnId 4, read back from what
        // sendLossNotification stored.
        assertEquals(1, low.loss.get("lossReason"));
        assertEquals(4, low.loss.get("adnId"));
        // An empty map shows the winner got no loss notice.
        assertTrue(high.loss.isEmpty());
        // without any eCPM the lower priority value goes first
        AdContainer first = new AdContainer(null, source("csjplatform", 1));
        AdContainer second = new AdContainer(null, source("csjplatform", 2));
        assertEquals(Arrays.asList(first, second), AdSortUtil.sortByEcpm(Arrays.asList(second, first)));
    }

    @Test
    public void poolKeepsOneAdPerTypeAndCursorsResetToMinusOne() {
        AdPool pool = AdPool.getInstance();
        // Two rewarded ads, priced 10 and 20, go into the singleton pool.
        pool.pushAdOfType(new Bid(10), source("qqadnet", 1), AdType.REWARDED);
        Bid best = new Bid(20);
        pool.pushAdOfType(best, source("qqadnet", 2), AdType.REWARDED);
        // Only one slot per type: the 20 bid is kept and the 10 bid is not.
        assertEquals(1, pool.poolSize(AdType.REWARDED));
        AdContainer top = pool.peek(AdType.REWARDED);
        assertSame(best, top.getAd());
        pool.remove(top, AdType.REWARDED);
        // Removing the only ad leaves the type empty.
        assertFalse(pool.hasAds(AdType.REWARDED));

        CursorStore cursors = CursorStore.getInstance();
        cursors.setCursor("key_banner_cursor", 3);
        assertEquals(3, cursors.getCursor("key_banner_cursor"));
        cursors.resetAllCursors();
        // Reset sets existing keys back to -1, the same value an unwritten key returns.
        assertEquals(-1, cursors.getCursor("key_banner_cursor"));
        assertEquals(-1, cursors.getCursor("never_written"));
    }

    @Test
    public void auditTrackerSendsImpressionOnlyWhenAuditedAndReady() throws Exception {
        ContentAuditor auditor = new ContentAuditor.Builder().setContainer(new FrameLayout(activity))
                .setListener(new IAuditResultListener() {
                    public void onAuditCreated() { }
                    public void onAuditReleased() { }
                    public void onAuditRevoked() { }
                    public void onAuditFailed() { }
                }).build();
        AuditStateTracker tracker = new AuditStateTracker();
        // Any object serves as the tracked ad; the tracker keys its state on it.
        Object ad = new Object();
        // An untracked ad never qualifies.
        assertFalse(tracker.shouldSendImpression(ad));
        tracker.track(ad, auditor);
        tracker.setAuditSuccess(ad, true);
        // Audit success alone is not enough; readiness must also be set.
        assertFalse(tracker.shouldSendImpression(ad));
        tracker.setReadyToSendImpression(ad, true);
        assertTrue(tracker.shouldSendImpression(ad));

        tracker.dispatchRelease(ad, AdPlatformEnum.PLATFORM_KS);
        // Releasing marks the impression as sent for that ad.
        assertTrue(tracker.getImpressionSent(ad));
        tracker.untrack(ad);
        // After untrack the flags read false again, as for an ad that was never tracked.
        assertFalse(tracker.getAuditSuccess(ad));
        assertFalse(tracker.getImpressionSent(ad));
    }

    /** A platform ad object with a bid price, as the sorting reads it by reflection. */
    public static class Bid {
        private final int ecpm;
        /**
         * Collects every parameter sent in a loss notice; it stays empty for an ad that never
         * lost.
         */
        final Map<String, Object> loss = new HashMap<>();

        Bid(int ecpm) {
            this.ecpm = ecpm;
        }

        /**
         * Public and named getECPM because the sorting finds the price by this method name.
         */
        public int getECPM() {
            return ecpm;
        }

        /**
         * putAll lets the test read single keys such as lossReason afterwards.
         */
        public void sendLossNotification(Map<String, Object> param) {
            loss.putAll(param);
        }
    }

    /**
     * Builds a rewarded ad source whose weight is the priority used when no eCPM is present; the
     * position id is the sign plus the weight, e.g. "qqadnet2".
     */
    private static AdConfigure source(String platformSign, int weight) {
        AdConfigure c = new AdConfigure();
        c.setPlatformSign(platformSign);
        c.setWeight(weight);
        c.setPositionId(platformSign + weight);
        c.setAdType(AdType.REWARDED);
        return c;
    }

    /** Listeners of each type that record the show error they receive. */
    private static AdListener listener(Class<?> type, AtomicReference<AdError> error) {
        // Types are matched by Class identity; each listener ignores every callback except
        // onAdShowError.
        if (type == BannerAdListener.class) return new BannerAdListener() {
            public void onAdLoaded() { } public void onAdShown() { } public void onAdClicked() { } public void onAdDismissed() { }
            public void onAdShowError(AdError e) { error.set(e); }
            public void onDislikeSelected(String msg) { } public void onDislikeDismissed() { } public void onDislikeShown() { }
        };
        if (type == FeedAdListener.class) return new FeedAdListener() {
            public void onAdLoaded() { } public void onAdShown() { } public void onAdShowError(AdError e) { error.set(e); }
            public void onAdReady(List<SingleFeedAd> list) { } public void onAdClicked(SingleFeedAd ad) { }
            public void onAdDismissed(SingleFeedAd ad) { } public void onDislikeSelected(SingleFeedAd ad, String msg) { }
            public void onDislikeDismissed() { } public void onDislikeShown() { }
        };
        if (type == InterstitialAdListener.class) return new InterstitialAdListener() {
            public void onAdLoaded() { } public void onAdShown() { } public void onAdClicked() { } public void onAdDismissed() { }
            public void onAdShowError(AdError e) { error.set(e); } public void onAdCompleted() { }
            public void onDislikeSelected(String msg) { } public void onDislikeDismissed() { } public void onDislikeShown() { }
        };
        if (type == RewardAdListener.class) return new RewardAdListener() {
            public void onAdLoaded() { } public void onAdShown() { } public void onAdClicked() { } public void onAdDismissed() { }
            public void onAdShowError(AdError e) { error.set(e); } public void onAdCompleted() { } public void onRewarded() { }
        };
        if (type == FullScreenAdListener.class) return new FullScreenAdListener() {
            public void onAdLoaded() { } public void onAdShown() { } public void onAdClicked() { } public void onAdDismissed() { }
            public void onAdShowError(AdError e) { error.set(e); } public void onAdCompleted() { }
        };
        // Every type not matched above, including SplashAdListener.class, gets a splash listener.
        return new SplashAdListener() {
            public void onAdLoaded() { } public void onAdShown() { } public void onAdClicked() { } public void onAdDismissed() { }
            public void onAdShowError(AdError e) { error.set(e); }
        };
    }

    /** Runs the main looper, letting its clock move on (the SDK's timers), until done holds. */
    private static boolean waitFor(BooleanSupplier done) {
        // The deadline is 15 s of wall-clock time, no matter how far the looper's clock has moved.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 100 ms and runs whatever falls due, so a task
            // posted with a 1 s delay runs after ten rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The real pause gives background threads, such as calls to the stub server, time
                // to finish between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is reported as a timeout.
                return false;
            }
        }
        return false;
    }
}
