package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import hub.HubStub;

/** Runs the app under Robolectric against the hub stand-in, which one JVM starts once. */
@RunWith(RobolectricTestRunner.class)
public abstract class HubTest {
    /**
     * Static, so one stub serves every test in the JVM. It listens on the port the app's
     * deployment URL names.
     */
    protected static HubStub hub;
    protected ApplicationGlobals appglobals;

    @Before
    public void startHub() throws Exception {
        if (hub == null) {
            hub = new HubStub(URI.create(ApplicationGlobals.DEPLOYMENT_URL).getPort());
        }
        // Set before every test so a change made by one test does not carry into the next.
        hub.password = "YOUR_PASSWORD";
        // The cookies are static, so without this a session from an earlier test would still be
        // sent.
        ApplicationGlobals.cookies = "";
        appglobals = (ApplicationGlobals) RuntimeEnvironment.getApplication();
    }

    /** runs the main looper until the condition holds, while the app's tasks work in the background */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 20 s. The condition is checked before each pass, so it returns at once
        // when it already holds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads progress between passes of the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void storeTrail(String trail) {
        PreferenceManager.getDefaultSharedPreferences(appglobals).edit().putString("selectedTrailRequest", trail).commit();
    }

    /** starts the launcher activity and waits until it has signed in and loaded what it needs */
    protected VideoSplashActivity signIn() {
        VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
        // Done once the texts are hidden or the splash is finishing, whichever the sign-in leads
        // to.
        await(() -> splash.findViewById(R.id.layoutTexts).getVisibility() != android.view.View.VISIBLE || splash.isFinishing());
        return splash;
    }

    /** signs in with the family trail stored and continues to the menu */
    protected MenuActivity openMenu() {
        storeTrail("family");
        VideoSplashActivity splash = signIn();
        splash.clickContinue(null);
        return next(splash, MenuActivity.class);
    }

    /** waits for the drawer screen's pinboard load to finish */
    protected static void awaitLoad(Activity screen) {
        await(() -> screen.findViewById(R.id.pinboard_progress).getVisibility() != android.view.View.VISIBLE);
    }

    /** waits until the given activity starts another, then starts that one */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    protected static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** an activity of another app that answers the intent */
    protected void installActivityFor(Intent intent, String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        // The activity name is built from the package name, so the chooser can target a full
        // component.
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(appglobals.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** starts the activity that the given one started last */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a later call sees the activity started
        // after this one.
        assertTrue("expected " + type.getSimpleName() + ", got " + intent, intent != null
                && intent.getComponent().getClassName().equals(type.getName()));
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
