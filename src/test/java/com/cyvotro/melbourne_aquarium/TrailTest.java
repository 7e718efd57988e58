package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class TrailTest extends HubTest {

    @Test
    public void aTrailTappedIsStoredAndTheMenuShowsItsTopics() {
        VideoSplashActivity splash = signIn();
        splash.clickContinue(null);
        TrailActivity trail = next(splash, TrailActivity.class);

        trail.findViewById(R.id.layoutTrail2).performClick();
        await(() -> trail.isFinishing());

        assertEquals("explorer", PreferenceManager.getDefaultSharedPreferences(appglobals).getString("selectedTrailRequest", ""));
        MenuActivity menu = next(trail, MenuActivity.class);
        // the explorer trail has the octopus but not the rockpool
        assertEquals(5, appglobals.eLockerItemsListTopic1.size());
        assertEquals(5, appglobals.eLockerItemsListTopic2.size());
        assertEquals("Giant octopus", appglobals.eLockerItemsListTopic2.get(4).templateData.getTitle());
        LinearLayout right = (LinearLayout) menu.findViewById(R.id.topic2RightColumn);
        assertEquals("Jellyfish", ((TextView) right.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
    }
}
