/*
 * Tests VideoSplashActivity's start-up against the local hub through the helpers of HubTest. Each
 * test signs in, then checks either what loading put into ApplicationGlobals and the app's lists,
 * or which toast the splash showed before finishing. The passing cases check the instance number,
 * API level, four site beacons and both proximity distances, and with a stored trail two five-item
 * topic lists. They then follow Continue to TrailActivity or MenuActivity. Each failing case
 * changes one thing first (the hub's password, the hub itself, or Robolectric's network) and
 * expects the matching string resource as the latest toast.
 */
package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends HubTest {

    @Test
    public void signsInLoadsBeaconsAndProximityThenContinuesToTrailChoice() {
        // These globals are static and outlive a single test in the JVM, so they are set to values
        // other than the expected 3 and 2.0. The assertions after sign-in can then pass only if
        // loading wrote them.
        ApplicationGlobals.DEPLOYMENT_INSTANCE_NUM = 1;
        ApplicationGlobals.DEPLOYMENT_API_LEVEL = 0;
        VideoSplashActivity splash = signIn();

        assertEquals(3, ApplicationGlobals.DEPLOYMENT_INSTANCE_NUM);
        assertEquals(2.0, ApplicationGlobals.DEPLOYMENT_API_LEVEL, 0);
        assertEquals(4, appglobals.siteBeaconList.size());
        assertEquals(8.0, ApplicationGlobals.BEACON_NEAR_DISTANCE, 0);
        assertEquals(25.0, ApplicationGlobals.BEACON_FAR_DISTANCE, 0);
        // The version label on the splash must read exactly "v1.0".
        assertEquals("v1.0", ((android.widget.TextView) splash.findViewById(R.id.textVersion)).getText().toString());

        // The click handler is called directly, with no view passed in.
        splash.clickContinue(null);
        next(splash, TrailActivity.class);
        // Moving on to the trail screen also finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withAStoredTrailPreloadsBothMenuTopicsAndContinuesToTheMenu() {
        storeTrail("family");
        VideoSplashActivity splash = signIn();

        assertEquals(5, appglobals.eLockerItemsListTopic1.size());
        assertEquals(5, appglobals.eLockerItemsListTopic2.size());
        splash.clickContinue(null);
        MenuActivity menu = next(splash, MenuActivity.class);
        // Two views end up in the left column of topic 2.
        assertEquals(2, ((LinearLayout) menu.findViewById(R.id.topic2LeftColumn)).getChildCount());
    }

    @Test
    public void aWrongPasswordGivesTheAuthFailedToastAndClosesTheSplash() {
        // The hub checks this field on each login, so changing it before sign-in makes the
        // credentials fail.
        hub.password = "another";
        VideoSplashActivity splash = signIn();

        assertEquals(splash.getString(R.string.login_authfailed), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theHubDownGivesAToastAndClosesTheSplash() {
        // With the hub stopped nothing listens on its port. The app is expected to report this
        // refusal with the unknown-host message.
        hub.stop();
        hub = null;
        VideoSplashActivity splash = signIn();

        assertEquals(splash.getString(R.string.login_unknownhost), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theNetworkLostBeforeTheStoredTrailsTopicsLoadGivesAToastAndClosesTheSplash() throws InterruptedException {
        storeTrail("family");
        // -1 marks the far distance as not yet loaded, so the loop below can see the moment the
        // proximity setting is written.
        ApplicationGlobals.BEACON_FAR_DISTANCE = -1;
        VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
        await(() -> appglobals.siteBeaconList != null);
        // the network goes once the proximity setting has come, before the splash asks for the topics
        for (int waited = 0; ApplicationGlobals.BEACON_FAR_DISTANCE == -1 && waited < 20000; waited += 5) {
            Thread.sleep(5);
        }
        // Robolectric's shadow makes getActiveNetworkInfo return null from here on, which the app
        // sees as no network.
        shadowOf((ConnectivityManager) appglobals.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The toast is read only after the splash finishes, since loading and its failure run
        // asynchronously.
        await(() -> splash.isFinishing());
        assertEquals(splash.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkGivesTheNoNetworkToast() {
        ConnectivityManager cm = (ConnectivityManager) appglobals.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        VideoSplashActivity splash = signIn();

        assertEquals(splash.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
