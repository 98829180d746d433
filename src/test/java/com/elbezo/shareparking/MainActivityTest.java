/*
 * Checks the main screen under Robolectric against the stub backend: that it opens on the home tab
 * with the signed-in user's order, that each bottom tab shows its own fragment, that a server
 * error code hides the order panel, and that the application still starts without the phone-state
 * permission. open() stores a session token before building MainActivity, so the first requests
 * the home tab sends carry that session. Tab checks go through assertShownAfterClick, which clicks
 * a tab and then inspects every tab fragment's visibility.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbezo.shareparking.ui.HomeFragment;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.MineFragment;
import com.elbezo.shareparking.ui.ParkFragment;
import com.elbezo.shareparking.ui.myorder.OrderFragment;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Before the application starts: its ad SDK init reads backend.url once. */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Saves the token before the activity is built, because the home tab's requests are sent
     * during setup. A null token saves nothing and leaves any token already stored in place.
     */
    private MainActivity open(String token) {
        Context app = RuntimeEnvironment.getApplication();
        if (token != null) {
            LoginUtils.saveToken(app, token);
        }
        return Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(app)).setup().get();
    }

    /** Signed in, the home tab shows the user's current order as the backend holds it. */
    @Test
    public void opensOnTheHomeTabWithTheOrderFromTheServer() {
        StubServer server = Backend.start();
        // openSession hands back a token the backend knows for this phone number, so the home tab
        // is served that user's order.
        MainActivity main = open(server.openSession("13800000001"));

        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
        TextView space = main.findViewById(R.id.tv_order_plate);
        // The order view appears only after the backend answers, so it is waited for before its
        // text is read.
        assertTrue(Backend.waitFor(space::isShown));
        assertEquals("17120108", space.getText().toString());
    }

    @Test
    public void eachTabClickShowsItsFragment() {
        Backend.start();
        MainActivity main = open(null);

        // Home is clicked last, so returning to the tab the activity opened on is covered too.
        assertShownAfterClick(main, R.id.rb_park, ParkFragment.class);
        assertShownAfterClick(main, R.id.rb_order, OrderFragment.class);
        assertShownAfterClick(main, R.id.rb_mine, MineFragment.class);
        assertShownAfterClick(main, R.id.rb_home, HomeFragment.class);
    }

    /** The backend answers an unknown session with 4014; the home tab's onRequestError drops the order panel. */
    @Test
    public void anErrorCodeFromTheServerReachesOnRequestError() {
        Backend.start();
        // A token the backend never issued makes it answer with its error code instead of an
        // order.
        MainActivity main = open("no-such-session");

        // Waiting for the recommend layout shows the error answer has been handled before the
        // order layout's visibility is read.
        assertTrue(Backend.waitFor(main.findViewById(R.id.layout_recommend)::isShown));
        assertEquals(View.GONE, main.findViewById(R.id.layout_order).getVisibility());
    }

    /** On a current platform the device id needs a phone-state permission the app is not given: the app still starts. */
    @Test
    public void startsWithoutThePhoneStatePermission() {
        Backend.start();
        SpsApplication app = (SpsApplication) RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
        // onCreate is run again with the permission turned off. The finally turns it back on even
        // when onCreate throws, before open() builds the activity.
        phone.setReadPhoneStatePermission(false);
        try {
            app.onCreate();
        } finally {
            phone.setReadPhoneStatePermission(true);
        }
        assertTrue(((RadioButton) open(null).findViewById(R.id.rb_home)).isChecked());
    }

    private static void assertShownAfterClick(MainActivity main, int tab, Class<? extends Fragment> shown) {
        // the tab bar's own button: the parking list has a sort button with the id rb_order too
        RadioButton button = main.findViewById(R.id.layout_tab).findViewById(tab);
        // The pump lets the fragment transaction the click starts finish before the fragments are
        // read.
        button.performClick();
        Backend.pump();
        boolean found = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment || f instanceof ParkFragment || f instanceof OrderFragment
                    || f instanceof MineFragment) {
                // Every tab fragment must be visible exactly when it is the expected class; the
                // message names the fragment that broke this.
                assertEquals(f.getClass().getSimpleName(), shown.isInstance(f), f.isVisible());
                found |= shown.isInstance(f);
            }
        }
        // Without this, a tab whose fragment was never added would pass, since the loop only
        // checks fragments that exist.
        assertTrue(shown.getSimpleName(), found);
        assertTrue(button.isChecked());
    }
}
