/*
 * Base activity for screens that have a left navigation drawer, a tools container over the content
 * and a progress view. Subclasses call onCreateDrawer once their layout is set. Tool buttons show
 * one fragment at a time in the container, tracked by activeFragment, and the public capture
 * holders carry the item being edited until the tool closes. Menu taps either finish, start
 * another activity directly, or set topic and map fields on the application globals and run a
 * LoadPinboardTask. That task's callback narrows the global item lists, and openNextActivity then
 * picks the next screen. Storage permission is checked before the capture tool, the collection
 * screen or favourites opens.
 */
package com.cyvotro.melbourne_aquarium.nav_drawer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.CaptureEditAudioFragment;
import com.cyvotro.melbourne_aquarium.CaptureEditPhotoFragment;
import com.cyvotro.melbourne_aquarium.CaptureEditTextFragment;
import com.cyvotro.melbourne_aquarium.CaptureEditVideoFragment;
import com.cyvotro.melbourne_aquarium.CaptureToolFragment;
import com.cyvotro.melbourne_aquarium.CollectionActivity;
import com.cyvotro.melbourne_aquarium.MapActivity;
import com.cyvotro.melbourne_aquarium.MenuActivity;
import com.cyvotro.melbourne_aquarium.NearMeNowToolFragment;
import com.cyvotro.melbourne_aquarium.PinboardActivity;
import com.cyvotro.melbourne_aquarium.PinboardFolderViewActivity;
import com.cyvotro.melbourne_aquarium.R;
import com.cyvotro.melbourne_aquarium.TrailActivity;
import com.cyvotro.melbourne_aquarium.VideoSplashActivity;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.BlurBuilder;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.item_models.CaptureAudioObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureFavouriteObject;
import com.cyvotro.melbourne_aquarium.item_models.CapturePhotoObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureTextObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureVideoObject;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;
import com.cyvotro.melbourne_aquarium.offline_helpers.OfflineHelpers;

import java.util.ArrayList;

/**
 * Base activity for navigation drawer
 */
public class NavDrawerBaseActivity extends FragmentActivity implements LoadPinboardTask.LoadPinboardListener{

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other request code falls through the switch there without effect.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL = 5;

    /**
     * Assigned in onCreateDrawer, so every method that reads the globals or the views below needs
     * onCreateDrawer to have run first.
     */
    ApplicationGlobals appglobals;
    DrawerLayout drawerLayoutNav;
    /**
     * The fragment now shown in the tools container, or null when the container is hidden;
     * handleFragment compares its class with the incoming fragment to decide whether to open,
     * close or swap.
     */
    Fragment activeFragment;
    FrameLayout toolsFragmentContainer;
    View mProgressView;
    /**
     * Starts false and becomes true when the permission is already held, the API level predates
     * runtime permissions, or the system callback reports a grant; only a denied result sets it
     * back to false.
     */
    private boolean writeAccessible = false;
    /**
     * Holders for the capture item being viewed or edited. They are public so other code can read
     * and set them, and closeToolFragment clears all five together.
     */
    public CapturePhotoObject capturePhotoObjectHolder = null;
    public CaptureVideoObject captureVideoObjectHolder = null;
    public CaptureTextObject captureTextObjectHolder = null;
    public CaptureAudioObject captureAudioObjectHolder = null;
    public CaptureFavouriteObject captureFavouriteObject = null;

    /**
     * Non-null only while a server request is running; loadPinboard does nothing until
     * loadPinboardTaskComplete sets it back to null, so a second tap cannot start a second task.
     */
    private LoadPinboardTask mPinboardTask = null;

    /**
     * Looks views up by id, so it must run after the subclass sets a layout that holds these ids.
     * The container starts hidden, which matches activeFragment starting null.
     */
    public void onCreateDrawer() {
        appglobals = (ApplicationGlobals) getApplication();
        mProgressView = findViewById(R.id.pinboard_progress);

        toolsFragmentContainer = (FrameLayout) findViewById(R.id.tools_fragment_container);
        toolsFragmentContainer.setVisibility(View.GONE);
        drawerLayoutNav = (DrawerLayout) findViewById(R.id.nav_drawer_layout);
    }

    public void openCloseNavDrawer(View v) {
        // Only opens the drawer; closing is done by the menu handlers below.
        drawerLayoutNav.openDrawer(Gravity.LEFT);
    }

    /*** CAPTURE AND BEACON TOOLS ***/
    public void hideShowBeaconFragment(View v) {
        // A new instance on every tap works because handleFragment compares classes, not
        // instances, so tapping while this tool is open closes it.
        Fragment nearMeNowFragment = new NearMeNowToolFragment();
        handleFragment(nearMeNowFragment);
    }

    public void hideShowCaptureFragment() {
        // When the rationale dialog is shown, this call does not change writeAccessible, so if it
        // was still false the tool stays closed and the user taps again after granting.
        checkWriteExternalAccess();
        if (writeAccessible) {
            Fragment captureFragment = new CaptureToolFragment();
            handleFragment(captureFragment);
        }
    }

    /**
     * Replaces whatever the tools container holds with the photo editor, skipping handleFragment's
     * toggle and blur steps; the container keeps whatever background it already has, and
     * activeFragment is updated so a later close removes this editor.
     */
    public void editCapturedPhoto() {
        // show the tools container
        toolsFragmentContainer.setVisibility(View.VISIBLE);

        // get fragment and open
        CaptureEditPhotoFragment captureEditFragment = new CaptureEditPhotoFragment();

        // commit the fragment to the layout
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only enter and exit animations are given and nothing is added to the back stack, so Back
        // does not pop the editor out of the container.
        fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.stay_still);
        fragmentTransaction.replace(R.id.tools_fragment_container, captureEditFragment);
        fragmentTransaction.commit();
        activeFragment = captureEditFragment;
    }

    /**
     * Same steps as editCapturedPhoto, with the video editor fragment.
     */
    public void editCapturedVideo() {
        // show the tools container
        toolsFragmentContainer.setVisibility(View.VISIBLE);

        // get fragment and open
        CaptureEditVideoFragment captureEditVideoFragment = new CaptureEditVideoFragment();

        // commit the fragment to the layout
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.stay_still);
        fragmentTransaction.replace(R.id.tools_fragment_container, captureEditVideoFragment);
        fragmentTransaction.commit();
        activeFragment = captureEditVideoFragment;
    }

    /**
     * Same steps as editCapturedPhoto, with the text editor fragment.
     */
    public void editTextItem() {
        // show the tools container
        toolsFragmentContainer.setVisibility(View.VISIBLE);

        // get fragment and open
        CaptureEditTextFragment captureEditTextFragment = new CaptureEditTextFragment();

        // commit the fragment to the layout
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.stay_still);
        fragmentTransaction.replace(R.id.tools_fragment_container, captureEditTextFragment);
        fragmentTransaction.commit();
        activeFragment = captureEditTextFragment;
    }

    /**
     * Same steps as editCapturedPhoto, with the audio editor fragment.
     */
    public void editAudioItem() {
        // show the tools container
        toolsFragmentContainer.setVisibility(View.VISIBLE);

        // get fragment and open
        CaptureEditAudioFragment captureEditAudioFragment = new CaptureEditAudioFragment();

        // commit the fragment to the layout
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.stay_still);
        fragmentTransaction.replace(R.id.tools_fragment_container, captureEditAudioFragment);
        fragmentTransaction.commit();
        activeFragment = captureEditAudioFragment;
    }


    /*** GENERAL FRAGMENT OPERATIONS **/
    public void closeTool(View v) {
        // The View argument is not used; it only gives the method the signature of a click
        // handler.
        closeToolFragment();
    }

    /**
     * Removes the tool, hides the container and resets activeFragment, so the next handleFragment
     * call takes its first branch and rebuilds the blurred background.
     */
    public void closeToolFragment() {
        // close the active fragment
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_down_out, R.anim.push_down_out);
        fragmentTransaction.remove(activeFragment);
        fragmentTransaction.commit();
        activeFragment = null;
        toolsFragmentContainer.setVisibility(View.GONE);

        // null capture object holders if exist
        capturePhotoObjectHolder = null;
        captureVideoObjectHolder = null;
        captureAudioObjectHolder = null;
        captureTextObjectHolder = null;
        captureFavouriteObject = null;
    }

    /**
     * Three cases keyed on activeFragment. With nothing open it blurs the screen behind and slides
     * the tool up; with a tool of the same class open it closes it; with another class open it
     * fades to the new tool. Example: beacon then beacon opens and then closes; beacon then
     * capture fades across and keeps the first background.
     */
    public void handleFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        if (activeFragment == null) {   // no fragment currently active in tools container
            // set background for all fragments
            final FrameLayout layoutCaptureTextEdit = (FrameLayout) this.findViewById(R.id.tools_fragment_container);
            final View content = this.findViewById(R.id.nav_drawer_layout);
            // A width of zero means the drawer layout has not been measured yet, so there is
            // nothing to blur; the listener waits for layout and blurs then.
            if (content.getWidth() > 0) {
                Bitmap image = BlurBuilder.blur(content);
                layoutCaptureTextEdit.setBackground(new BitmapDrawable(getResources(), image));
            } else {
                // The listener stays registered, so the blur is recomputed after every later
                // layout pass of the drawer layout.
                content.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Bitmap image = BlurBuilder.blur(content);
                                layoutCaptureTextEdit.setBackground(new BitmapDrawable(getResources(), image));
                            }
                        });
            }

            toolsFragmentContainer.setVisibility(View.VISIBLE);

            // Set before the transaction commits, so a quick second tap already sees this tool as
            // active and takes the toggle branch.
            activeFragment = fragment;

            // open relevant fragment
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.stay_still);
            fragmentTransaction.replace(R.id.tools_fragment_container, fragment);
            fragmentTransaction.commit();

        } else if (activeFragment.getClass() == fragment.getClass()) {  // same fragment already active in tools container

            // close current fragment
            closeToolFragment();
        } else {    // different fragment already active in tools container

            // open relevant fragment
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The four animations cover enter, exit, pop enter and pop exit, which gives a
            // cross-fade between two tools.
            fragmentTransaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.fade_out);
            fragmentTransaction.replace(R.id.tools_fragment_container, fragment);
            fragmentTransaction.commit();

            activeFragment = fragment;
        }
    }

    /*** TOOL MENU ***/
    public void toolMenuItemSelected(View v) {
        if (mProgressView.getVisibility() != View.VISIBLE) {    // wait for pinboard/map to complete before displaying activity
            // close drawer first
            drawerLayoutNav.closeDrawer(Gravity.LEFT);

            // The drawer is closed before the switch runs, so every tool item leaves it shut even
            // when no other action happens.
            switch (v.getId()) {

                case R.id.imageHome: {
                    // Home finishes this screen to return to the activity below it; on
                    // MenuActivity the tap only closes the drawer.
                    if (!(this instanceof MenuActivity)) {
                        finish();
                        // Collection screens leave by pushing down, and all others slide out to
                        // the right.
                        if (this instanceof CollectionActivity){
                            overridePendingTransition(R.anim.stay_still, R.anim.push_down_out);
                        } else {
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                        }
                    }
                    break;
                }

                case R.id.imageCapture: {
                    hideShowCaptureFragment();
                    break;
                }

                case R.id.imageCollection: {
                    if (!(this instanceof CollectionActivity)) {
                        checkWriteExternalAccess();
                        if (writeAccessible) {
                            drawerLayoutNav.closeDrawer(Gravity.LEFT);
                            Intent intent = new Intent(this, CollectionActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_up_in, R.anim.stay_still);
                            // MenuActivity stays in the stack so later finishes return to it; any
                            // other screen is replaced by the collection.
                            if (!(this instanceof MenuActivity)){
                                finish();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /*** NAV MENU ***/
    public void navMenuItemSelected(View v) {
        if (mProgressView.getVisibility() != View.VISIBLE) {    // wait for pinboard/map to complete before displaying activity
            switch (v.getId()) {

                case R.id.layoutNavMenuHome: {
                    if (this instanceof MenuActivity) {
                        drawerLayoutNav.closeDrawer(Gravity.LEFT);
                    } else {
                        finish();
                        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                    }
                    break;
                }

                // Each topic item follows the same steps: close the drawer, store a topic id and
                // its localized name in the globals, then call loadPinboard with type topic and no
                // beacon. The globals are handed to the task, so these fields must be set before
                // that call.
                case R.id.layoutNavMenuAbout : {
                    // close drawer layout
                    drawerLayoutNav.closeDrawer(Gravity.LEFT);

                    // load the Pinboard activity to display the items for this topic - send topic parameter to server in activity
                    appglobals.selectedTopicID = 2;
                    appglobals.selectedTopicName = getString(R.string.topic_1);
                    loadPinboard("topic", null);
                    break;
                }

                case R.id.layoutNavMenuHowTrailWorks: {
                    // close drawer layout
                    drawerLayoutNav.closeDrawer(Gravity.LEFT);

                    // load the Pinboard activity to display the items for this topic - send topic parameter to server in activity
                    appglobals.selectedTopicID = 7;
                    appglobals.selectedTopicName = getString(R.string.topic_2);
                    loadPinboard("topic", null);
                    break;
                }

                case R.id.layoutNavMenuPlanYourVisit: {
                    // close drawer layout
                    drawerLayoutNav.closeDrawer(Gravity.LEFT);

                    // load the Pinboard activity to display the items for this topic - send topic parameter to server in activity
                    appglobals.selectedTopicID = 8;
                    appglobals.selectedTopicName = getString(R.string.topic_3);
                    loadPinboard("topic", null);
                    break;
                }

                case R.id.layoutNavMenuParentsTips: {
                    // close drawer layout
                    drawerLayoutNav.closeDrawer(Gravity.LEFT);

                    // load the Pinboard activity to display the items for this topic - send topic parameter to server in activity
                    appglobals.selectedTopicID = 9;
                    appglobals.selectedTopicName = getString(R.string.topic_4);
                    loadPinboard("topic", null);
                    break;
                }

                case R.id.layoutNavMenuMaps: {
                    // close drawer layout
                    drawerLayoutNav.closeDrawer(Gravity.LEFT);

                    // load the map items if not loaded yet, then display the map
                    appglobals.selectedTopicID = 0;
                    appglobals.selectedTopicName = getString(R.string.topic_5);
                    // Map items are cached in map3ItemsList. When the cache is empty they are
                    // fetched; otherwise they go straight to the map with no server call. The
                    // assignment shares the cached list object rather than copying it, so in-place
                    // edits to eLockerItemsList would also change the cache.
                    appglobals.mapId = 3;
                    if (appglobals.map3ItemsList.isEmpty()) {
                        loadPinboard("map", null);
                    } else {
                        appglobals.eLockerItemsList = appglobals.map3ItemsList;
                        openNextActivity("map");
                    }
                    break;
                }

                case R.id.layoutNavMenuFavourites: {
                    // close drawer layout
                    drawerLayoutNav.closeDrawer(Gravity.LEFT);

                    // As with the capture tool, the first tap without permission only shows the
                    // rationale dialog, so the collection opens on a later tap.
                    checkWriteExternalAccess();
                    if (writeAccessible) {
                        // load the Collection activity to display favourite items
                        Intent intent = new Intent(this, CollectionActivity.class);
                        startActivity(intent);
                        if (!(this instanceof MenuActivity)){
                            finish();
                        }
                        overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
                    }
                    break;
                }

                case R.id.layoutNavMenuFeedsAndTalks: {
                    // close drawer layout
                    drawerLayoutNav.closeDrawer(Gravity.LEFT);

                    // load the Pinboard activity to display the items for this topic - send topic parameter to server in activity
                    appglobals.selectedTopicID = 10;
                    appglobals.selectedTopicName = getString(R.string.topic_7);
                    loadPinboard("topic", null);
                    break;
                }

                // Unlike the other items, this one finishes the current screen even on
                // MenuActivity, and it does not close the drawer because the activity goes away.
                case R.id.layoutNavMenuPreferences: {
                    // open the TrailActivity
                    Intent intent = new Intent(this, TrailActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                }
            }
        }
    }


    /*** SERVER CALLS ***/
    public void loadPinboard(String requestType, SiteBeacon beacon) {
        // launch an AsyncTask to reach the server to get the items for this pinboard
        if (mPinboardTask == null) {
            // Display a progress spinner
            appglobals.showProgress(mProgressView, true);

            // Create a pinboard task to reach server and returns response
            mPinboardTask = new LoadPinboardTask(requestType, beacon, this, appglobals);
            // The task runs in the background and calls loadPinboardTaskComplete with the response
            // and the same requestType, because this activity is passed to it as the listener. The
            // beacon argument may be null, as it is for every menu call here.
            mPinboardTask.execute();
        }
    }

    /**
     * Clears the task and hides the spinner before anything else, so a new request can start
     * whatever the outcome. The response is compared with localized strings: unknown host or no
     * network is shown as a toast, failed authentication redirects to the splash screen, and any
     * other text counts as success.
     */
    @Override
    public void loadPinboardTaskComplete(String response, String requestType) {
        // just deal with response string in here
        mPinboardTask = null;
        appglobals.showProgress(mProgressView, false);

        // if no error reaching server or connecting, launch next activity
        if (!response.contentEquals(getString(R.string.login_unknownhost)) && !response.contentEquals(getString(R.string.no_network))) {
            if (response.contentEquals(getString(R.string.login_authfailed))) {
                Toast.makeText(getBaseContext(), getString(R.string.session_expired_redirect), Toast.LENGTH_LONG).show();
                redirectToSplash();
            } else {
                // populate global variables with response objects, then launch next activity
                // remove any folder items now removed from server
                if (requestType.contentEquals("map")) {
                    // Map responses are stored through saveCurrentMapResponse before the map
                    // screen opens.
                    appglobals.saveCurrentMapResponse();
                    openNextActivity(requestType);
                } else {
                    boolean itemFound = false;
                    // For these three types the list is narrowed to the one item whose reference
                    // id matches captureFavouriteObject, so that field must be set before
                    // loadPinboard is called with them. pinboardBeaconOrCode picks which global
                    // list is searched.
                    if (requestType.contentEquals("collection_topic") || requestType.contentEquals("map_topic") || requestType.contentEquals("collection_beacon")) {
                        if (appglobals.pinboardBeaconOrCode) {
                            for (ElockerItem thisItem : appglobals.eLockerItemsList) {
                                // The first match replaces the whole list with a one-item list.
                                // Example: five items with the favourite's id at index 2 become a
                                // list holding only that item, and openNextActivity then opens the
                                // folder view for collection_topic or map_topic, or
                                // PinboardActivity for collection_beacon.
                                if (thisItem.getObjectReferenceId() == captureFavouriteObject.getObjectReferenceId()) {
                                    appglobals.eLockerItemsList = new ArrayList<>();
                                    appglobals.eLockerItemsList.add(thisItem);
                                    itemFound = true;
                                    break;
                                }
                            }
                        } else {
                            for (ElockerItem thisItem : appglobals.topicItemsList) {
                                if (thisItem.getObjectReferenceId() == captureFavouriteObject.getObjectReferenceId()) {
                                    appglobals.topicItemsList = new ArrayList<>();
                                    appglobals.topicItemsList.add(thisItem);
                                    itemFound = true;
                                    break;
                                }
                            }
                        }
                        if (itemFound) {
                            openNextActivity(requestType);
                        } else {
                            // When nothing matches, the lists stay as the server returned them and
                            // no screen opens; the toast tells the user the saved item is gone.
                            Toast.makeText(getBaseContext(), R.string.item_removed_from_server, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // display the folder that it came from
                        openNextActivity(requestType);
                    }
                }
            }
        } else {
            // An error response is itself the localized message, so it is shown unchanged.
            Toast.makeText(getBaseContext(), response, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-map types choose the topic list or the beacon and code list using pinboardBeaconOrCode.
     * Types containing code, plus collection_topic and map_topic, open the folder list when
     * several items came back, or the single item's folder view when there is one. Other types,
     * such as topic and beacon, open PinboardActivity. Example: a code request returning 1 item
     * sets selectedPinboardItem and opens PinboardFolderViewActivity, while a topic request
     * returning 1 item still opens PinboardActivity.
     */
    public void openNextActivity(String requestType) {
        // check requestType and display appropriate activity
        if (requestType.contentEquals("map")) {
            // display the map
            Intent intent = new Intent(this, MapActivity.class);
            startActivity(intent);
            // The map case never finishes this activity, even when it is not MenuActivity, so Back
            // from the map returns here.
            overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
        } else {
            ArrayList<ElockerItem> itemsListToUse;
            if (!appglobals.pinboardBeaconOrCode) {
                itemsListToUse = appglobals.topicItemsList;
            } else {
                itemsListToUse = appglobals.eLockerItemsList;
            }

            // A null or empty list opens nothing and leaves this screen as it is; a toast chosen
            // by request type explains why.
            if (itemsListToUse != null && itemsListToUse.size() >=1) {
                if (requestType.contains("code") || requestType.contentEquals("collection_topic") || requestType.contentEquals("map_topic")) {
                    if (itemsListToUse.size() > 1) {
                        // display contents of pinboard folder if all of previous topic/beacon items
                        Intent i = new Intent(this, PinboardActivity.class);
                        startActivity(i);

                        // open activity with animation
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay_still);
                    } else {
                        // open the single item directly
                        appglobals.selectedPinboardItem = itemsListToUse.get(0);

                        // open the folder view for the selected item
                        Intent i = new Intent(this, PinboardFolderViewActivity.class);
                        startActivity(i);

                        // open activity with animation
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay_still);
                    }
                } else {
                    // display top level topics
                    Intent i = new Intent(this, PinboardActivity.class);
                    startActivity(i);

                    // open activity with animation
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
                }

                // Every non-map screen other than MenuActivity is replaced by the new one, so the
                // menu stays at the bottom of the stack.
                if (!(this instanceof MenuActivity)){
                    finish();
                }

            } else {
                // beacon must match exactly, while code matches any type that contains it; every
                // other type, including collection_beacon, gets the topic message.
                if (requestType.contentEquals("beacon")) {
                    Toast.makeText(getBaseContext(), R.string.no_pinboard_items_beacon, Toast.LENGTH_LONG).show();
                } else if (requestType.contains("code")) {
                    Toast.makeText(getBaseContext(), R.string.no_pinboard_items_code, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.no_pinboard_items_topic, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /*** 23+ PERMISSIONS ***/
    public void checkWriteExternalAccess() {
        // Before API 23 storage permission is granted at install time, so access is assumed
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // request write external access permission from user
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog shows first, and the system request starts only when it
                // is dismissed, by OK or otherwise. The answer arrives later in
                // onRequestPermissionsResult, so this call leaves writeAccessible as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.write_external_access_title));
                builder.setMessage(getString(R.string.write_external_access_body));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(23)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL);
                    }
                });
                builder.show();
            } else {
                writeAccessible = true;
            }
        } else {
            writeAccessible = true;
        }

        // only clean up orphan items if allowed to access external
        if (writeAccessible) {
            // A new helper is made on each check, so versionCheckAndTidy runs every time a guarded
            // tool or screen is requested while access is held.
            OfflineHelpers offlineHelpers = new OfflineHelpers(this);
            offlineHelpers.versionCheckAndTidy(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // hand the capture tool's camera and audio requests on to it
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    writeAccessible = true;

                } else {
                    // A denial clears any earlier grant and explains itself in a dialog. No new
                    // request is made here, so the next guarded tap shows the explanation dialog
                    // and asks again.
                    writeAccessible = false;
                    // permission denied, show dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.write_external_access_denied_title));
                    builder.setMessage(getString(R.string.write_external_access_denied_body));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    builder.show();
                }
                return;
            }
        }
    }

    /**
     * Used when the server reports failed authentication. Finishing removes this screen, while any
     * activities below it in the stack stay in place.
     */
    private void redirectToSplash() {
        // close activity, go to splash
        Intent i = new Intent(this, VideoSplashActivity.class);
        startActivity(i);
        finish();
    }
}
