/*
 * Follows the splash into TrailActivity and taps its trail panels. A successful tap stores the
 * trail's request name in the default shared preferences, loads that trail's two topic lists and
 * opens MenuActivity. A tap made without a network shows the no_network toast and leaves the same
 * panel able to load on a second tap.
 */
package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrailTest extends HubTest {

    @Test
    public void aTrailTappedIsStoredAndTheMenuShowsItsTopics() {
        VideoSplashActivity splash = signIn();
        splash.clickContinue(null);
        TrailActivity trail = next(splash, TrailActivity.class);

        // From the stored value checked below, the second panel is the explorer trail.
        trail.findViewById(R.id.layoutTrail2).performClick();
        await(() -> trail.isFinishing());

        // "" is the fallback for a missing key, so the assertion also fails if nothing was stored.
        assertEquals("explorer", PreferenceManager.getDefaultSharedPreferences(appglobals).getString("selectedTrailRequest", ""));
        MenuActivity menu = next(trail, MenuActivity.class);
        // the explorer trail has the octopus but not the rockpool
        assertEquals(5, appglobals.eLockerItemsListTopic1.size());
        assertEquals(5, appglobals.eLockerItemsListTopic2.size());
        // Index 4 is the fifth and last item of topic 2.
        assertEquals("Giant octopus", appglobals.eLockerItemsListTopic2.get(4).templateData.getTitle());
        LinearLayout right = (LinearLayout) menu.findViewById(R.id.topic2RightColumn);
        // The second view in the right column of topic 2 must name the jellyfish.
        assertEquals("Jellyfish", ((TextView) right.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void aTrailThatCouldNotLoadCanBeTappedAgain() {
        VideoSplashActivity splash = signIn();
        splash.clickContinue(null);
        TrailActivity trail = next(splash, TrailActivity.class);
        ConnectivityManager cm = (ConnectivityManager) appglobals.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live NetworkInfo is kept so it can be put back before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        trail.findViewById(R.id.layoutTrail1).performClick();
        // The wait is on the toast text, because the failed tap does not finish the activity.
        await(() -> trail.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(cm).setActiveNetworkInfo(network);
        trail.findViewById(R.id.layoutTrail1).performClick();
        await(() -> trail.isFinishing());
        // Reaching the menu after the second tap shows that the first failure left the panel
        // clickable.
        next(trail, MenuActivity.class);
    }
}
