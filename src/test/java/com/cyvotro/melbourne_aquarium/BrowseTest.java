/*
 * Robolectric tests that walk the browsing screens against the hub inherited from HubTest: the
 * menu's topic columns, the drawer's pinboards, the folder and item views, the image viewer's
 * gestures, the banners, exhibit-number lookups and the return to the splash screen when a session
 * or the process is lost. Each test clicks real views and lets queued work run. It then checks
 * which activity was started next and what the app globals hold, such as the selected pinboard
 * item.
 */
package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.cyvotro.melbourne_aquarium.helpers.TouchImageView;
import com.cyvotro.melbourne_aquarium.item_models.CaptureFavouriteObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class BrowseTest extends HubTest {

    /**
     * Returns a View visibility constant such as VISIBLE or GONE for the view with that id.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void theMenuShowsFourItemsATopicViewsMoreOrLessAndOpensFoldersAndFiles() {
        MenuActivity menu = openMenu();
        LinearLayout left = (LinearLayout) menu.findViewById(R.id.topic1LeftColumn);
        LinearLayout right = (LinearLayout) menu.findViewById(R.id.topic1RightColumn);
        // A topic's items are split over two columns, so the counts add both.
        assertEquals(4, left.getChildCount() + right.getChildCount());

        menu.findViewById(R.id.textMore1).performClick();
        // View more adds a fifth item and relabels the link; pressing it again goes back to four.
        assertEquals(5, left.getChildCount() + right.getChildCount());
        assertEquals(menu.getString(R.string.view_less), text(menu.getWindow().getDecorView(), R.id.textMore1));
        menu.findViewById(R.id.textMore1).performClick();
        assertEquals(4, left.getChildCount() + right.getChildCount());

        // The first left item opens the folder screen and the second right item opens the item
        // screen, which records it as the selected pinboard item.
        left.getChildAt(0).performClick();
        next(menu, PinboardFolderViewActivity.class);
        right.getChildAt(1).performClick();
        next(menu, PinboardItemViewActivity.class);
        assertEquals("Seahorse.jpg", appglobals.selectedPinboardItem.getName());
    }

    @Test
    public void aDrawerTopicOpensItsPinboardAndAnEmptyOneGivesAToast() {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.layoutNavMenuPlanYourVisit).performClick();
        // The drawer click starts a load, which must finish before the started activity can be
        // checked.
        awaitLoad(menu);
        PinboardActivity pinboard = next(menu, PinboardActivity.class);

        assertEquals(menu.getString(R.string.topic_3), text(pinboard.getWindow().getDecorView(), R.id.textBannerHeading));
        // The header image must come from the plan-your-visit drawable resource.
        assertEquals(R.drawable.ma_header_main_plan,
                shadowOf(((android.widget.ImageView) pinboard.findViewById(R.id.imageHeader)).getDrawable()).getCreatedFromResId());
        ListView list = (ListView) pinboard.findViewById(R.id.listPinboard);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        next(pinboard, PinboardItemViewActivity.class);
        assertEquals("Getting here.jpg", appglobals.selectedPinboardItem.getName());

        // A topic with no items only shows a toast; no activity is started.
        menu.findViewById(R.id.layoutNavMenuFeedsAndTalks).performClick();
        awaitLoad(menu);
        assertEquals(menu.getString(R.string.no_pinboard_items_topic), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void theFolderViewShowsASpeciesItsStripsAndItsConservationStatus() {
        MenuActivity menu = openMenu();
        ((LinearLayout) menu.findViewById(R.id.topic1LeftColumn)).getChildAt(0).performClick();
        PinboardFolderViewActivity folder = next(menu, PinboardFolderViewActivity.class);
        View root = folder.getWindow().getDecorView();

        assertEquals("Grey nurse shark", text(root, R.id.txtTitle));
        // This species has no summary, a caption, two photos, a read-more strip and no third
        // strip.
        assertEquals(View.GONE, shown(root, R.id.txtSummary));
        assertEquals("Carcharias taurus", text(root, R.id.txtScientificName));
        assertEquals("Coastal reefs", text(root, R.id.txtHabitat));
        assertEquals("Up to 3.2 m", text(root, R.id.txtSize));
        assertEquals(View.VISIBLE, shown(root, R.id.webViewCaption));
        assertEquals("Photos", text(root, R.id.textOneHeading));
        assertEquals(2, ((LinearLayout) root.findViewById(R.id.layoutOneItems)).getChildCount());
        assertEquals("Read more", text(root, R.id.textTwoHeading));
        assertEquals(View.GONE, shown(root, R.id.layoutThree));

        root.findViewById(R.id.imageConservationStatusIcon).performClick();
        // Tapping the status icon opens a list with the species' status checked at position 2. The
        // main looper is idled so the list appears, and closing it removes the list from the
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        ListView statuses = (ListView) folder.findViewById(R.id.list);
        assertEquals(2, statuses.getCheckedItemPosition());
        folder.findViewById(R.id.includeClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(folder.findViewById(R.id.list));

        ((LinearLayout) root.findViewById(R.id.layoutOneItems)).getChildAt(1).performClick();
        next(folder, PinboardItemViewActivity.class);
        assertEquals("Shark feeding.mp4", appglobals.selectedPinboardItem.getName());
    }

    @Test
    public void theItemViewShowsAnItemByItsKindAndSavesItAsAFavourite() throws Exception {
        // Favourites are written to external storage, so it must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MenuActivity menu = openMenu();
        LinearLayout right = (LinearLayout) menu.findViewById(R.id.topic1RightColumn);
        right.getChildAt(1).performClick();
        PinboardItemViewActivity image = next(menu, PinboardItemViewActivity.class);
        View root = image.getWindow().getDecorView();
        assertEquals("Seahorse", text(root, R.id.txtTitle));
        // An image item hides the video and web views.
        assertEquals(View.GONE, shown(root, R.id.videoView));
        assertEquals(View.GONE, shown(root, R.id.webViewFile));

        root.findViewById(R.id.imagePreview).performClick();
        ImageViewer viewer = next(image, ImageViewer.class);
        // The viewer gets the local file path of the image.
        assertTrue(viewer.getIntent().getStringExtra("imagePath").endsWith("files/Seahorse.jpg"));

        root.findViewById(R.id.imageFavourite).performClick();
        // Saving a favourite writes one file in the favourites folder, which
        // restoreFavouriteObject reads back with the item's name, reference id 104 and topic 5.
        File[] favourites = new File(Environment.getExternalStorageDirectory(), "SeaLifeMelb/Capture/Favourites").listFiles(File::isFile);
        assertEquals(1, favourites.length);
        CaptureFavouriteObject favourite = new CaptureFavouriteObject().restoreFavouriteObject(image, favourites[0]);
        assertEquals("Seahorse.jpg", favourite.getTitle());
        assertEquals(104, favourite.getObjectReferenceId());
        assertEquals(5, favourite.getParentTopicId());

        root.findViewById(R.id.includeBack).performClick();
        // Back finishes the item screen.
        assertTrue(image.isFinishing());

        // View more reveals a third left item, a video, shown in the VideoView with its local
        // file.
        menu.findViewById(R.id.textMore1).performClick();
        ((LinearLayout) menu.findViewById(R.id.topic1LeftColumn)).getChildAt(2).performClick();
        PinboardItemViewActivity video = next(menu, PinboardItemViewActivity.class);
        VideoView videoView = (VideoView) video.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("files/Feeding time.mp4"));

        // After view more, the second topic's first right item is a PDF loaded into the web view.
        menu.findViewById(R.id.textMore2).performClick();
        ((LinearLayout) menu.findViewById(R.id.topic2RightColumn)).getChildAt(0).performClick();
        PinboardItemViewActivity page = next(menu, PinboardItemViewActivity.class);
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webViewFile)).getLastLoadedUrl().endsWith("files/Reef guide.pdf"));
    }

    @Test
    public void theImageViewerZoomsWithAPinchAndPansWithinTheImage() {
        // A path to no file: only the gestures are checked, not the picture.
        android.content.Intent intent = new android.content.Intent(appglobals, ImageViewer.class).putExtra("imagePath", "file:///none.jpg");
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        TouchImageView image = (TouchImageView) viewer.findViewById(R.id.imageView);
        // Layout must have given the view a width, since the pan limit below depends on it.
        assertTrue(image.getWidth() > 0);

        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down at index 1, encoded into the action's pointer-index bits.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 150));
        // Each move spreads the fingers by 10 px per axis, from (100,100)-(150,150) to
        // (0,0)-(250,250), a fivefold spread; the assertion accepts a zoom above 1.5 and up to 4.
        for (int step = 1; step <= 10; step++) {
            image.dispatchTouchEvent(touch(t + step * 10, MotionEvent.ACTION_MOVE, 100 - step * 10, 100 - step * 10, 150 + step * 10, 150 + step * 10));
        }
        image.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 250, 250));
        image.dispatchTouchEvent(touch(t + 210, MotionEvent.ACTION_UP, 0, 0));
        float zoom = image.getScaleX();
        assertTrue("zoomed " + zoom, zoom > 1.5f && zoom <= 4f);

        // A single finger drags 5000 px right, far beyond any limit.
        image.dispatchTouchEvent(touch(t + 300, MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(t + 310, MotionEvent.ACTION_MOVE, 100 + 5000, 100));
        // The pan stops at half the width the zoom adds: a 400 px view at zoom 2 can move 200 px.
        assertEquals(image.getWidth() * (zoom - 1) / 2, image.getTranslationX(), 0.5f);
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair and ids numbered from 0. Meta state,
     * buttons, device, edge flags, source and flags are all 0, and precision is 1.
     */
    private static MotionEvent touch(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theBannersRotateTheirPictures() {
        VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
        ImageSwitcher start = (ImageSwitcher) splash.findViewById(R.id.imageBannerSwitcher);
        int first = start.getDisplayedChild();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A switcher with two pictures flips between children 0 and 1, so after the wait the other
        // one shows; the clock is advanced 10 s on the splash and 5 s on the menu.
        assertEquals(1 - first, start.getDisplayedChild());

        MenuActivity menu = openMenu();
        ImageSwitcher sections = (ImageSwitcher) menu.findViewById(R.id.imageBannerSwitcher);
        first = sections.getDisplayedChild();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1 - first, sections.getDisplayedChild());
    }

    @Test
    public void anExhibitNumberOpensItsItemTheNumberBeforeOrAfterIt() {
        MenuActivity menu = openMenu();
        // Each code load sets codeEntered, then asks for this, next or previous exhibit. Code 1
        // opens its folder, next of 1 and previous of 3 give pinboards, and previous of 1 finds
        // nothing and only toasts.
        appglobals.codeEntered = "1";
        menu.loadPinboard("code_this", null);
        awaitLoad(menu);
        next(menu, PinboardFolderViewActivity.class);
        assertEquals("Grey nurse shark", appglobals.selectedPinboardItem.getName());

        menu.loadPinboard("code_next", null);
        awaitLoad(menu);
        next(menu, PinboardActivity.class);
        assertEquals(2, appglobals.eLockerItemsList.size());

        appglobals.codeEntered = "3";
        menu.loadPinboard("code_previous", null);
        awaitLoad(menu);
        next(menu, PinboardActivity.class);
        assertEquals("King penguin", appglobals.eLockerItemsList.get(0).getName());

        appglobals.codeEntered = "1";
        menu.loadPinboard("code_previous", null);
        awaitLoad(menu);
        assertEquals(menu.getString(R.string.no_pinboard_items_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionGivesAToastAndReturnsToTheSplash() {
        MenuActivity menu = openMenu();
        // The hub drops its sessions, so the next load is answered as expired.
        hub.forgetSessions();
        menu.findViewById(R.id.layoutNavMenuAbout).performClick();
        awaitLoad(menu);

        assertEquals(menu.getString(R.string.session_expired_redirect), ShadowToast.getTextOfLatestToast());
        next(menu, VideoSplashActivity.class);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aScreenRecreatedAfterTheAppWasKilledReturnsToTheSplash() {
        // a new process: no beacons, topic or item in the globals
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(PinboardActivity.class, PinboardFolderViewActivity.class)) {
            // Building the screen with empty globals must finish it and start the splash.
            android.app.Activity recreated = Robolectric.buildActivity(screen).setup().get();
            assertTrue(recreated.isFinishing());
            next(recreated, VideoSplashActivity.class);
        }
    }

}
