/*
 * Tests the map screen opened from the drawer. The web view loads a bundled HTML page, and once
 * that page reports finished the activity sends javascript: URLs that initialise the map, create
 * one marker per item of the current layer and signal the end. Layer buttons and marker links come
 * back in through the JavaScript interface. Each layer's item list stays on the application
 * globals after its first load and is reused on later opens. scriptsUntil steps the main looper
 * one task at a time, because the shadow web view keeps only the last loaded URL.
 */
package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MapTest extends HubTest {

    private MapActivity openMap(MenuActivity menu) {
        menu.findViewById(R.id.layoutNavMenuMaps).performClick();
        // The menu loads the map's items while its progress view shows, and only then starts
        // MapActivity, so the items are already in place when the map opens.
        awaitLoad(menu);
        return next(menu, MapActivity.class);
    }

    /** the javascript: URLs the map loads until the given one, as the page would run them */
    private static List<String> scriptsUntil(WebView web, String last) {
        List<String> scripts = new ArrayList<>();
        // A one-element array lets the lambda update the last seen URL, since lambdas can only
        // capture effectively final locals.
        String[] previous = {shadowOf(web).getLastLoadedUrl()};
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        await(() -> {
            while (!looper.isIdle()) {
                // Running one task at a time and checking the URL after each catches every script;
                // idling the whole looper at once would leave only the last URL visible.
                looper.runOneTask();
                String url = shadowOf(web).getLastLoadedUrl();
                if (!url.equals(previous[0])) {
                    scripts.add(url);
                    previous[0] = url;
                }
            }
            // Returning false makes await sleep and go round again, which lets background loads
            // post more tasks before the next pass.
            return scripts.contains(last);
        });
        return scripts;
    }

    private static List<String> markers(List<String> scripts) {
        List<String> markers = new ArrayList<>();
        for (String script : scripts) {
            // Only createMarker calls are kept; init, switchLayer and createMarkerFinished are
            // dropped.
            if (script.startsWith("javascript:createMarker(")) {
                markers.add(script);
            }
        }
        return markers;
    }

    @Test
    public void theDrawersMapLoadsMap3OnceAndMarksItsItemsWhenThePageHasLoaded() {
        MenuActivity menu = openMenu();
        MapActivity map = openMap(menu);
        assertEquals(4, appglobals.map3ItemsList.size());
        assertEquals(menu.getString(R.string.topic_5), ((TextView) map.findViewById(R.id.textMapBanner)).getText().toString());

        WebView web = (WebView) map.findViewById(R.id.webViewMap);
        assertEquals("file:///android_asset/interactive_map/map.html", shadowOf(web).getLastLoadedUrl());
        // onPageFinished is called by hand, since it is what makes the activity send its init and
        // marker scripts.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        List<String> scripts = scriptsUntil(web, "javascript:createMarkerFinished()");
        assertEquals("javascript:init(-3,0,300,200,3000,3000,3)", scripts.get(0));
        List<String> markers = markers(scripts);
        assertEquals(4, markers.size());
        // The link's onclick passes the marker's item id back to the app.
        assertTrue(markers.get(0), markers.get(0).startsWith("javascript:createMarker([120,80],\"Grey nurse shark\",301,\"<a href='#' onclick='AndroidCallback(301);"));
        String tunnel = markers.get(3);
        // A name is escaped twice: as a JavaScript string in the marker's arguments (quote becomes
        // \") and as HTML in the popup (quote becomes &quot;, < becomes &lt;).
        assertTrue(tunnel, tunnel.contains(",\"Shark \\\"tunnel\\\"\",306,"));
        assertTrue(tunnel, tunnel.contains("<B>Shark &quot;tunnel&quot;</B><br>Walk &quot;under&quot; the sharks &lt;3</span></a>\")"));

        // opened again, the map uses the saved list: the hub is not asked
        hub.forgetSessions();
        map.finish();
        int toasts = ShadowToast.shownToastCount();
        MapActivity again = openMap(menu);
        // An unchanged toast count shows the reopened map raised no error toast, and the list it
        // shows is the one saved for the layer.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(appglobals.map3ItemsList, appglobals.eLockerItemsList);
        assertTrue(!again.isFinishing());
    }

    @Test
    public void aLayerLoadsItsItemsTheFirstTimeAndUsesTheSavedListAfter() {
        MapActivity map = openMap(openMenu());
        WebView web = (WebView) map.findViewById(R.id.webViewMap);
        MapActivity.JavaScriptInterface page = (MapActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");

        // The first press of a layer button loads that layer's items, sends switchLayer for it and
        // then one marker per item.
        page.b1Clicked();
        List<String> scripts = scriptsUntil(web, "javascript:createMarkerFinished()");
        assertEquals("javascript:switchLayer(1)", scripts.get(0));
        assertEquals(1, appglobals.map1ItemsList.size());
        assertEquals(1, markers(scripts).size());
        assertTrue(markers(scripts).get(0).contains("\"Eagle ray\",303,"));

        hub.forgetSessions();
        // After sessions are forgotten, both layers redraw from their saved lists: four markers
        // for layer 3 and one for layer 1.
        page.gClicked();
        scripts = scriptsUntil(web, "javascript:createMarkerFinished()");
        assertEquals("javascript:switchLayer(3)", scripts.get(0));
        assertEquals(4, markers(scripts).size());
        page.b1Clicked();
        scripts = scriptsUntil(web, "javascript:createMarkerFinished()");
        assertEquals("javascript:switchLayer(1)", scripts.get(0));
        assertEquals(1, markers(scripts).size());
    }

    @Test
    public void aMarkersLinkLoadsItsLocationsItemsAndOpensOneOrTheList() {
        MenuActivity menu = openMenu();
        MapActivity map = openMap(menu);
        MapActivity.JavaScriptInterface page = (MapActivity.JavaScriptInterface)
                shadowOf((WebView) map.findViewById(R.id.webViewMap)).getJavascriptInterface("JSInterface");

        // Location 301 has one item, so the map opens the folder view with that item selected and
        // flagged as a location id.
        page.mapLocationClicked(301);
        awaitNext(map, PinboardFolderViewActivity.class);
        assertEquals("Grey nurse shark", appglobals.selectedPinboardItem.getName());
        assertTrue(appglobals.selectedPinboardItem.isLocationId());

        map = openMap(menu);
        page = (MapActivity.JavaScriptInterface) shadowOf((WebView) map.findViewById(R.id.webViewMap)).getJavascriptInterface("JSInterface");
        // Location 302 has two items, so the map opens the pinboard list with both and finishes
        // itself.
        page.mapLocationClicked(302);
        awaitNext(map, PinboardActivity.class);
        assertEquals(2, appglobals.eLockerItemsList.size());
        assertTrue(map.isFinishing());
    }

    @Test
    public void aMarkerTappedAgainWhileItsLocationLoadsLoadsItOnce() throws InterruptedException {
        MapActivity map = openMap(openMenu());
        MapActivity.JavaScriptInterface page = (MapActivity.JavaScriptInterface)
                shadowOf((WebView) map.findViewById(R.id.webViewMap)).getJavascriptInterface("JSInterface");

        page.mapLocationClicked(302);
        // The same marker is tapped twice before its first load can finish.
        page.mapLocationClicked(302);
        // the app's loads run one after another: once this has run, every load started has finished
        CountDownLatch loaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks in order, so this latch opens only after both queued
        // loads have run; idling then delivers their results to the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        next(map, PinboardActivity.class);
        // Only one screen was started for the two taps: next took it, and no second intent is
        // left.
        assertNull(shadowOf(map).getNextStartedActivity());
    }
}
