package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.elbezo.shareparking.ui.SplashActivity;
import com.elbezo.stubserver.AdServer;
import com.elbezo.stubserver.StubServer;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Before the application starts: its ad SDK init reads backend.url once. */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
        configsBefore = mediaConfigRequests();
    }

    private static int configsBefore;

    private static int mediaConfigRequests() {
        return Collections.frequency(AdServer.current().configRequests(), "media:" + AppConfig.AD_APP_ID);
    }

    /** The application starts the ad SDK, which asks the stub ad server for the app's media config. */
    @Test
    public void appStartInitialisesTheAdSdkFromTheServer() {
        assertTrue(Backend.waitFor(() -> mediaConfigRequests() > configsBefore));
    }

    /** Robolectric's package carries no signature of the app's, so the splash refuses and goes nowhere. */
    @Test
    public void refusesToGoOnWhenTheSignatureCheckFails() {
        StubServer server = Backend.start();
        int before = server.requests().size();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertFalse(splash.isSignatureValid());
        assertTrue(splash.isFinishing());
        assertEquals("请使用正版软件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        Backend.pump();
        assertEquals(before, server.requests().size());
    }
}
