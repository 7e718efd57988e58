/*
 * Tests the collection screen reached from the menu: captures saved to external storage list with
 * share and edit actions, favourites saved from pinboard items reopen their source or report that
 * it was removed, a version change clears saved favourites once, and captures sort by timestamp.
 * JUnit runs HubTest's @Before first and this class's storage() after it, so every test starts
 * signed in with storage mounted, write permission granted and "1.0" stored as the previously
 * installed version. The tests drive activities through clicks and then read back state from the
 * application globals, default shared preferences and the favourites folder.
 */
package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvotro.melbourne_aquarium.item_models.CaptureAudioObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureFavouriteObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureObject;
import com.cyvotro.melbourne_aquarium.item_models.CapturePhotoObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureTextObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureVideoObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CollectionTest extends HubTest {

    @Before
    public void storage() {
        // Storage is mounted and writable so capture and favourite files can be created under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(appglobals).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storing "1.0" keeps opening the collection from counting as an upgrade; the upgrade test
        // overwrites it with "0.9" before opening the menu.
        storeVersion("1.0");
    }

    private void storeVersion(String version) {
        // commit writes synchronously, so the value is in place before the next activity reads it.
        PreferenceManager.getDefaultSharedPreferences(appglobals).edit().putString("previousInstalledVersion", version).commit();
    }

    private static File favourites() {
        // The upgrade test plants a file in this folder to check whether opening the collection
        // deletes it.
        return new File(Environment.getExternalStorageDirectory(), "SeaLifeMelb/Capture/Favourites");
    }

    private CollectionActivity openCollection(MenuActivity menu) {
        // Under Robolectric the click only records the started intent; next asserts it targets
        // CollectionActivity and then builds and resumes that activity from it.
        menu.findViewById(R.id.imageCollection).performClick();
        return next(menu, CollectionActivity.class);
    }

    /** the collection's rows, laid out */
    private static ListView rows(CollectionActivity collection) {
        ListView list = (ListView) collection.findViewById(R.id.listCollection);
        // populateItems makes the adapter's rows children of the list, so getChildAt(i) returns
        // row i; without it the list has no child views.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void mediaListsEachKindOfCaptureByDateWithSharingAndEditing() throws Exception {
        // Each capture is created with the menu as context, so its file is written under external
        // storage; the save calls store the title, timestamp and, for the text note, the
        // description that the collection reads back.
        MenuActivity menu = openMenu();
        CaptureVideoObject video = new CaptureVideoObject();
        video.createVideoFile(menu);
        video.setTitle("Rays");
        video.setTimestamp("Jan 01 2026 - 10:00:00 AM");
        video.saveExtraFields(menu);
        CapturePhotoObject photo = new CapturePhotoObject();
        photo.createImageFile(menu);
        photo.setTitle("Shark");
        photo.setTimestamp("Jan 02 2026 - 10:00:00 AM");
        photo.saveExtraFields(menu);
        CaptureTextObject note = new CaptureTextObject();
        note.createTextFile(menu);
        note.setTitle("Feeding times");
        note.setDescription("Sharks at 11");
        note.setTimestamp("Jan 03 2026 - 10:00:00 AM");
        note.saveTextFields(menu);
        CaptureAudioObject audio = new CaptureAudioObject();
        audio.createAudioFile(menu);
        audio.setTitle("Penguins");
        audio.setTimestamp("Jan 04 2026 - 10:00:00 AM");
        audio.saveExtraFields(menu);

        CollectionActivity collection = openCollection(menu);
        ListView list = rows(collection);
        // Four captures of four kinds give four rows, oldest timestamp first; creation order and
        // timestamp order are the same here.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Rays", text(list.getChildAt(0), R.id.textCollectionTitle));
        assertEquals("Jan 01 2026 - 10:00:00 AM", text(list.getChildAt(0), R.id.textCollectionTimestamp));
        assertEquals("Shark", text(list.getChildAt(1), R.id.textCollectionTitle));
        assertEquals("Feeding times", text(list.getChildAt(2), R.id.textCollectionTitle));
        assertEquals("Penguins", text(list.getChildAt(3), R.id.textCollectionTitle));

        // Sharing the photo row starts a chooser whose wrapped intent carries the JPEG type.
        list.getChildAt(1).findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(collection).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Three installed activities answer a plain-text send, but the text note's chooser targets
        // only two of them: the second installed package, carrying the note's description as its
        // text, and the third as the one extra initial intent.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        installActivityFor(send, "com.facebook.katana");
        installActivityFor(send, "com.example.mail");
        installActivityFor(send, "com.example.notes");
        list.getChildAt(2).findViewById(R.id.imageShare).performClick();
        chooser = shadowOf(collection).getNextStartedActivity();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("com.example.mail", first.getComponent().getPackageName());
        assertEquals("Sharks at 11", first.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, others.length);
        assertEquals("com.example.notes", ((Intent) others[0]).getComponent().getPackageName());

        // Tapping the photo row starts an edit fragment; idling the main looper runs the pending
        // transaction so findFragmentById finds it with the title already filled in.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        CaptureEditPhotoFragment edit = (CaptureEditPhotoFragment) collection.getSupportFragmentManager().findFragmentById(R.id.tools_fragment_container);
        assertEquals("Shark", ((EditText) edit.getView().findViewById(R.id.editCaptureTitle)).getText().toString());
    }

    private static void saveFavourite(PinboardItemViewActivity item) throws InterruptedException {
        // The one-second-plus sleep gives each favourite a different name; two saved within the
        // same second would get the same name.
        item.findViewById(R.id.imageFavourite).performClick();
        // favourites are named by the second they were saved in
        Thread.sleep(1100);
    }

    /** opens the collection's favourites and taps the one with the given title */
    private CollectionActivity reopenFavourite(MenuActivity menu, String title) {
        // The favourite filter is switched on before the rows are laid out, so only favourites are
        // searched, and the first row with a matching title is tapped.
        CollectionActivity collection = openCollection(menu);
        collection.findViewById(R.id.layoutFilterFavourite).performClick();
        ListView list = rows(collection);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getChildAt(i), R.id.textCollectionTitle).equals(title)) {
                shadowOf(list).performItemClick(i);
                return collection;
            }
        }
        // The test fails here when no favourite has that title, before any screen is awaited.
        throw new AssertionError("no favourite " + title);
    }

    @Test
    public void aFavouriteReloadsItsSourceAndOpensTheItemOrSaysItWasRemoved() throws Exception {
        // Favourites are saved from four routes: a menu topic column, a drawer topic, a beacon's
        // pinboard and a map location.
        MenuActivity menu = openMenu();
        // from a menu topic
        ((LinearLayout) menu.findViewById(R.id.topic1RightColumn)).getChildAt(1).performClick();
        saveFavourite(next(menu, PinboardItemViewActivity.class));
        // from a drawer topic
        menu.findViewById(R.id.layoutNavMenuPlanYourVisit).performClick();
        PinboardActivity topic = awaitNext(menu, PinboardActivity.class);
        shadowOf((ListView) topic.findViewById(R.id.listPinboard)).performItemClick(1);
        saveFavourite(next(topic, PinboardItemViewActivity.class));
        // from a beacon, as the beacon tool loads it
        menu.loadPinboard("beacon", appglobals.siteBeaconList.get(1));
        PinboardActivity beacon = awaitNext(menu, PinboardActivity.class);
        shadowOf((ListView) beacon.findViewById(R.id.listPinboard)).performItemClick(1);
        PinboardItemViewActivity beaconItem = next(beacon, PinboardItemViewActivity.class);
        // saved while ranging still fetches the beacon's preview
        appglobals.selectedPinboardItem.myBeacon.assignMyPreviewUrl(appglobals);
        saveFavourite(beaconItem);
        // from a map location
        menu.findViewById(R.id.layoutNavMenuMaps).performClick();
        MapActivity map = awaitNext(menu, MapActivity.class);
        ((MapActivity.JavaScriptInterface) shadowOf((android.webkit.WebView) map.findViewById(R.id.webViewMap))
                .getJavascriptInterface("JSInterface")).mapLocationClicked(306);
        saveFavourite(awaitNext(map, PinboardItemViewActivity.class));

        CollectionActivity collection = reopenFavourite(menu, "Seahorse.jpg");
        // A favourite of a single item reopens the folder view with the selected item set to the
        // saved reference id; the beacon favourite instead reopens a pinboard list holding only
        // its item.
        awaitNext(collection, PinboardFolderViewActivity.class);
        assertEquals(104, appglobals.selectedPinboardItem.getObjectReferenceId());

        collection = reopenFavourite(menu, "Getting here.jpg");
        awaitNext(collection, PinboardFolderViewActivity.class);
        assertEquals(125, appglobals.selectedPinboardItem.getObjectReferenceId());

        collection = reopenFavourite(menu, "Penguin cam.mp4");
        awaitNext(collection, PinboardActivity.class);
        assertEquals(1, appglobals.eLockerItemsList.size());
        assertEquals(132, appglobals.eLockerItemsList.get(0).getObjectReferenceId());

        collection = reopenFavourite(menu, "Shark tunnel.jpg");
        awaitNext(collection, PinboardFolderViewActivity.class);
        assertEquals(133, appglobals.selectedPinboardItem.getObjectReferenceId());

        // With item 104 removed on the hub, reopening the seahorse favourite shows the
        // removed-from-server toast instead of opening a screen.
        hub.removeItem(104);
        collection = reopenFavourite(menu, "Seahorse.jpg");
        // collection is reassigned above, so the lambda needs this effectively final copy.
        CollectionActivity removed = collection;
        await(() -> removed.getString(R.string.item_removed_from_server).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUpgradeClearsTheFavouritesOnceAndStoresTheNewVersion() throws Exception {
        // A favourite file and an older stored version together make the next collection open an
        // upgrade.
        File saved = new File(favourites(), "Favourite_old.fav");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        storeVersion("0.9");
        MenuActivity menu = openMenu();

        openCollection(menu);
        // The first open after the version change deletes the file and stores "1.0".
        assertFalse(saved.exists());
        assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(appglobals).getString("previousInstalledVersion", ""));

        // Once the version matches, a new file in the folder survives the next open, so the clear
        // happens only once.
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        CollectionActivity collection = openCollection(menu);
        assertTrue(saved.exists());
        // an empty file, as a failed save leaves, is no favourite
        collection.findViewById(R.id.layoutFilterFavourite).performClick();
        // The planted file is empty, so the favourite filter has nothing to show and the list is
        // hidden.
        assertEquals(View.GONE, collection.findViewById(R.id.listCollection).getVisibility());
    }

    @Test
    public void capturesSortByDateWithFavouritesAmongThemAndThoseWithoutADateLast() {
        CaptureFavouriteObject older = new CaptureFavouriteObject();
        older.setTimestamp("Jan 01 2026 - 10:00:00 AM");
        CaptureFavouriteObject newer = new CaptureFavouriteObject();
        newer.setTimestamp("Jan 02 2026 - 10:00:00 AM");
        CaptureTextObject undated = new CaptureTextObject();
        List<CaptureObject> captures = new ArrayList<>(Arrays.asList(undated, newer, older));

        // Dated favourites sort oldest first among captures, and the capture with no timestamp
        // sorts after them.
        Collections.sort(captures);
        assertEquals(Arrays.asList(older, newer, undated), captures);
        // Two undated captures compare as equal, even when they are of different kinds.
        assertEquals(0, undated.compareTo(new CapturePhotoObject()));
    }
}
