/*
 * Robolectric tests of the capture tool on the menu and collection screens: a photo or video from
 * an external camera, a recorded and replayed audio note, and a text note, each finished through
 * the edit fragment's Save or Delete. Setup makes storage, permissions, camera apps and the media
 * provider available before every test. Helpers idle the main looper so fragment changes have been
 * applied before the tool is inspected. Results are checked by reading the files back through the
 * capture objects.
 */
package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvotro.melbourne_aquarium.item_models.CaptureAudioObject;
import com.cyvotro.melbourne_aquarium.item_models.CapturePhotoObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureTextObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureVideoObject;
import com.cyvotro.melbourne_aquarium.nav_drawer.NavDrawerBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class CaptureTest extends HubTest {

    @Before
    public void deviceWithCameraAndStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera and microphone are granted up front; the video permission test takes the camera
        // away again.
        shadowOf(appglobals).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Registers an activity for each capture intent so the app finds a camera to start.
        installActivityFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        installActivityFor(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), "com.example.camera");
        // Binds the provider below to the media store authority so calls to it get an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // this version's favourites folder is tidy already
        android.preference.PreferenceManager.getDefaultSharedPreferences(appglobals).edit().putString("previousInstalledVersion", "1.0").commit();
    }

    /** the device's media provider: a file handed to the camera is scanned as itself */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * The other provider operations return null, 0 or true and store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private static Fragment tool(NavDrawerBaseActivity screen) {
        // Idling first lets pending fragment transactions commit, so the lookup sees the current
        // tool or null.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.tools_fragment_container);
    }

    private static CaptureToolFragment openCaptureTool(NavDrawerBaseActivity screen) {
        screen.findViewById(R.id.imageCapture).performClick();
        return (CaptureToolFragment) tool(screen);
    }

    /** gives the edit fragment's fields and presses its Save or Delete button */
    private static void finishEdit(NavDrawerBaseActivity screen, String title, int button) {
        View edit = tool(screen).getView();
        ((EditText) edit.findViewById(R.id.editCaptureTitle)).setText(title);
        ((EditText) edit.findViewById(R.id.editCaptureDescription)).setText("about " + title);
        edit.findViewById(button).performClick();
        // Save or Delete must close the tool: no fragment is left and its container is hidden.
        assertEquals(null, tool(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tools_fragment_container).getVisibility());
    }

    @Test
    public void aPhotoFromTheCameraIsCompressedThenTitledAndSaved() throws Exception {
        MenuActivity menu = openMenu();
        openCaptureTool(menu).getView().findViewById(R.id.buttonCapturePhoto).performClick();
        // The photo button starts the camera for a result; its EXTRA_OUTPUT Uri names the file the
        // app expects.
        Intent camera = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera writes its picture where it was asked to
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Try-with-resources closes the stream before the app reads the file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The length before the result is kept; after RESULT_OK the file must have been rewritten,
        // hence the different length.
        long taken = photo.length();
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(tool(menu) instanceof CaptureEditPhotoFragment);
        assertTrue(photo.length() != taken);

        finishEdit(menu, "Shark", R.id.buttonCaptureSave);
        // A capture object built on the same file reads the saved title and description back.
        CapturePhotoObject saved = new CapturePhotoObject(menu, photo);
        assertEquals("Shark", saved.getTitle());
        assertEquals("about Shark", saved.getDescription());
    }

    @Test
    public void theVideoButtonAsksForTheCameraThenRecordsOnceItIsGranted() {
        // With the camera denied, the video button shows an explanation dialog first.
        shadowOf(appglobals).denyPermissions(Manifest.permission.CAMERA);
        MenuActivity menu = openMenu();
        openCaptureTool(menu).getView().findViewById(R.id.buttonCaptureVideo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog leads to the permission request, which Robolectric records as a
        // started activity; its request code is answered below.
        int asked = shadowOf(menu).getNextStartedActivityForResult().requestCode;

        shadowOf(appglobals).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission must go on to start video capture.
        menu.onRequestPermissionsResult(asked, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aCancelledPhotoOrVideoLeavesNoFiles() {
        MenuActivity menu = openMenu();
        CaptureToolFragment capture = openCaptureTool(menu);
        capture.getView().findViewById(R.id.buttonCapturePhoto).performClick();
        Intent camera = shadowOf(menu).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The photo file exists as soon as the camera starts and is removed when the camera
        // cancels; the video file behaves the same.
        assertTrue(photo.exists());
        shadowOf(menu).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());

        capture.getView().findViewById(R.id.buttonCaptureVideo).performClick();
        Intent recorder = shadowOf(menu).getNextStartedActivityForResult().intent;
        File video = new File(menu.captureVideoObjectHolder.getVideoPath());
        assertTrue(video.exists());
        shadowOf(menu).receiveResult(recorder, Activity.RESULT_CANCELED, null);
        assertFalse(video.exists());
    }

    @Test
    public void aRecordedVideoIsCopiedThenDeleted() throws Exception {
        MenuActivity menu = openMenu();
        openCaptureTool(menu).getView().findViewById(R.id.buttonCaptureVideo).performClick();
        Intent recorder = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        // The holder is already set once the recorder is started.
        CaptureVideoObject video = menu.captureVideoObjectHolder;

        // the video recorder answers with a file of its own
        File recorded = new File(Environment.getExternalStorageDirectory(), "DCIM/recorded.mp4");
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), new byte[]{1, 2, 3, 4});
        // RESULT_OK carries the recorder's file as data; its 4 bytes must end up copied to the
        // capture's own video path.
        shadowOf(menu).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        assertTrue(tool(menu) instanceof CaptureEditVideoFragment);
        assertEquals(4, new File(video.getVideoPath()).length());

        finishEdit(menu, "Rays", R.id.buttonCaptureDelete);
        // Delete removes the copied video.
        assertFalse(new File(video.getVideoPath()).exists());
    }

    @Test
    public void anAudioNoteIsRecordedPlayedBackAndSaved() throws Exception {
        MenuActivity menu = openMenu();
        openCaptureTool(menu).getView().findViewById(R.id.buttonCaptureAudio).performClick();
        assertTrue(tool(menu) instanceof CaptureEditAudioFragment);
        CaptureAudioObject audio = menu.captureAudioObjectHolder;
        View edit = tool(menu).getView();

        android.widget.Button record = (android.widget.Button) edit.findViewById(R.id.buttonRecordAudio);
        record.performClick();
        // Record toggles the button between the Stop and Record labels.
        assertEquals(menu.getString(R.string.stop), record.getText().toString());
        record.performClick();
        assertEquals(menu.getString(R.string.record), record.getText().toString());

        // the speaker's part: the recording lasts a second
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAudioPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        edit.findViewById(R.id.buttonPlayAudio).performClick();
        // The player is private, so reflection reads it to check that playback started.
        java.lang.reflect.Field player = CaptureEditAudioFragment.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) player.get(tool(menu))).isPlaying());

        finishEdit(menu, "Penguins", R.id.buttonCaptureSave);
        // The saved title is read back from the audio file.
        assertEquals("Penguins", new CaptureAudioObject(menu, new File(audio.getAudioPath())).getTitle());
    }

    @Test
    public void aTextNoteSavedOnTheCollectionScreenJoinsItsList() {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.imageCollection).performClick();
        CollectionActivity collection = next(menu, CollectionActivity.class);
        ListView list = (ListView) collection.findViewById(R.id.listCollection);
        // The collection list is hidden while there are no captures.
        assertEquals(View.GONE, list.getVisibility());

        openCaptureTool(collection).getView().findViewById(R.id.buttonCaptureText).performClick();
        assertTrue(tool(collection) instanceof CaptureEditTextFragment);
        CaptureTextObject text = collection.captureTextObjectHolder;
        finishEdit(collection, "Feeding times", R.id.buttonCaptureSave);

        // Saving from the collection screen refreshes the list, which now shows the one note.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Feeding times", new CaptureTextObject(collection, new File(text.getTextfilePath())).getTitle());
    }
}
