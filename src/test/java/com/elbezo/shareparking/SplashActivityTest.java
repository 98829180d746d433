/*
 * Application start-up and the splash screen, run under Robolectric against the stub backend. The
 * first test checks that the ad SDK is bound to the application and carries AppConfig's app id,
 * then waits until the media data fetched from the server has an id that matches it. The second
 * builds the splash activity, whose signature check fails here. It then checks that the splash
 * finishes with its toast, starts no further screen and sends the server no request.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.elbezo.shareparking.ui.SplashActivity;
import com.elbezo.stubserver.StubServer;
import com.weltalin.ad.sdk.application.XCAdSDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Before the application starts: its ad SDK init reads backend.url once. */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** The application starts the ad SDK, which takes the app's media config from the stub ad server. */
    @Test
    public void appStartInitialisesTheAdSdkFromTheServer() {
        assertSame(RuntimeEnvironment.getApplication(), XCAdSDK.getApp());
        assertEquals(AppConfig.AD_APP_ID, XCAdSDK.getConfig().getAppId());
        // The media data is not there straight after start-up, so the condition is polled through
        // Backend.waitFor instead of asserted once.
        assertTrue(Backend.waitFor(() -> XCAdSDK.getMediaWebVO() != null
                && XCAdSDK.getMediaWebVO().getMediaId() == AppConfig.AD_APP_ID));
    }

    /** Robolectric's package carries no signature of the app's, so the splash refuses and goes nowhere. */
    @Test
    public void refusesToGoOnWhenTheSignatureCheckFails() {
        StubServer server = Backend.start();
        // The request count is taken before the splash is built, so the last assertion isolates
        // whatever the splash itself would send.
        int before = server.requests().size();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertFalse(splash.isSignatureValid());
        assertTrue(splash.isFinishing());
        assertEquals("请使用正版软件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Queued work runs before the count is compared again, so a request the splash posted late
        // would still be counted.
        Backend.pump();
        assertEquals(before, server.requests().size());
    }
}
