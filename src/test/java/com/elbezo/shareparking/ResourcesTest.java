/*
 * Checks under Robolectric, with a plain Application standing in for the app's own, that the app's
 * packaged resources can be reached. It checks the package name, inflates a dialog layout and
 * finds a text view under okTv, and pins one generated mipmap id to a fixed value.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appLayoutInflatesFromTheResourceApk() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.elbezo.shareparking", app.getPackageName());
        View dialog = LayoutInflater.from(app).inflate(R.layout.common_dialog, null);
        assertTrue(dialog.findViewById(R.id.okTv) instanceof TextView);
        assertEquals(0x7f0d003c, R.mipmap.ic_balance_payment);
    }
}
