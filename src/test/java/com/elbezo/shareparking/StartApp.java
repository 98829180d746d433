/*
 * One Robolectric run that prints a walk through the app instead of asserting. It uses native
 * graphics and a fixed 360x740dp xxhdpi screen, so the decor view can be drawn into a real bitmap.
 * The launcher activity is found through the package manager rather than named. After building it,
 * the run reports the signature verdict together with the package's certificate count, the toast,
 * whether it is finishing and the next intent. MainActivity is then built on its own, and the stub
 * server's request log is sliced around that launch so only the home screen's calls are listed.
 */
package com.elbezo.shareparking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.SplashActivity;
import com.elbezo.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: `mvn -B test -Dtest=StartApp`. Starts the stub backend, launches the manifest's launcher
 * activity, reports its signature check, then opens the main screen, lets the home tab load from the
 * backend, prints the screen's texts and writes target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartApp {

    /** Before the application starts: its ad SDK init reads backend.url once. */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        StubServer server = Backend.start();
        System.out.println("[start] stub backend at " + server.url() + " (backend.url)");
        Context app = RuntimeEnvironment.getApplication();

        // This is the query a home screen makes: MAIN plus LAUNCHER, limited to this package, so
        // only the app's own entry activities match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match; a manifest with no launcher activity makes it throw
        // IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("[start] launcher activity: " + launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // The launch intent is copied and given an explicit component, so the activity receives
        // the same action and category a real launch would carry.
        Activity splash = Robolectric.buildActivity(launcherClass, new Intent(launch).setClassName(app, launcher.activityInfo.name)).setup().get();
        Backend.settle(server);
        // The instanceof guard means a launcher other than SplashActivity is reported as failed
        // rather than throwing a ClassCastException.
        boolean valid = splash instanceof SplashActivity && ((SplashActivity) splash).isSignatureValid();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The signatures array may be null, and the report counts a null array as zero
        // certificates.
        android.content.pm.Signature[] signatures = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES).signatures;
        System.out.println("[start] signature check (MD5 of the signing certificate against the app's own): "
                + (signatures == null ? 0 : signatures.length) + " certificate(s) on the package; "
                + (valid ? "passed" : "failed")
                + "; toast: " + ShadowToast.getTextOfLatestToast()
                + "; finishing: " + splash.isFinishing()
                + "; next screen: " + (next == null ? "none" : next.getComponent().getClassName()));

        System.out.println("[start] opening MainActivity directly");
        // This marks where the home screen's requests begin in the server's cumulative log.
        int before = server.requests().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(app)).setup().get();
        Backend.settle(server);
        List<String> answered = server.requests();
        // subList(before, size) keeps only the new entries. For example, with before = 3 and 7
        // entries in the log, it prints entries 3 to 6.
        System.out.println("[start] requests answered by the backend: " + answered.subList(before, answered.size()));

        View decor = main.getWindow().getDecorView();
        System.out.println("[start] texts on screen:");
        // Texts come out depth-first in child order, roughly top to bottom as the layout nests
        // them.
        for (String text : texts(decor, new ArrayList<>())) {
            System.out.println("    " + text);
        }

        // The decor size comes from the layout pass in setup(). With the qualifiers above it is
        // 1080 pixels wide (360dp times xxhdpi's factor of 3). A zero size here would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "start-home.png");
        // The target directory is created if absent, so the write does not fail on a fresh
        // checkout; the boolean result is ignored.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot " + decor.getWidth() + "x" + decor.getHeight() + ": " + png.getAbsolutePath());
    }

    private static List<String> texts(View view, List<String> out) {
        // A view that is not shown, or has no part on screen, ends the walk for its whole subtree,
        // because its children are never visited.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        // Empty texts are skipped, and line breaks become spaces so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // The same list passed in is returned, filled in place across all the recursive calls.
        return out;
    }
}
