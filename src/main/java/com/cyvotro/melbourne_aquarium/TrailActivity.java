package com.cyvotro.melbourne_aquarium;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;
import com.cyvotro.melbourne_aquarium.offline_helpers.OfflineHelpers;

import java.util.ArrayList;

public class TrailActivity extends Activity implements LoadPinboardTask.LoadPinboardListener {
    private static final String TAG = "TrailActivity";

    /**
     * Progress View
     */
    private View mProgressView;

    /**
     * Pinboard load task
     */
    private LoadPinboardTask mPinboardTask = null;

    OfflineHelpers offlineHelpers;
    ApplicationGlobals appglobals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail);

        appglobals = (ApplicationGlobals) getApplication();
        offlineHelpers = new OfflineHelpers(this);

        // set up progress spinner
        mProgressView = findViewById(R.id.pinboard_progress);
        // set invisible
        mProgressView.setVisibility(View.INVISIBLE);

        // clip to outline for rounded corners card layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.layoutTrail1).setClipToOutline(true);
            findViewById(R.id.layoutTrail2).setClipToOutline(true);
        }
    }

    /**
     * A visible spinner means a load chain is already running, so taps are ignored until it is
     * hidden again.
     */
    public void itemSelected(View v) {

        // confirm progress spinner is not visible
        if (mProgressView.getVisibility() != View.VISIBLE) {

            // The four map lists are replaced with empty lists before every trail load.
            appglobals.map1ItemsList = new ArrayList<>();
            appglobals.map2ItemsList = new ArrayList<>();
            appglobals.map3ItemsList = new ArrayList<>();
            appglobals.map4ItemsList = new ArrayList<>();

            switch (v.getId()) {

                case R.id.layoutTrail1:

                    appglobals.selectedTrailRequest = getString(R.string.trail_1_request);
                    // Both the trail's display name and its request string are stored in shared
                    // preferences.
                    offlineHelpers.saveStringToSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL, getString(R.string.trail_1_ui));
                    offlineHelpers.saveStringToSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL_REQUEST, getString(R.string.trail_1_request));

                    break;
                case R.id.layoutTrail2:

                    appglobals.selectedTrailRequest = getString(R.string.trail_2_request);
                    offlineHelpers.saveStringToSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL, getString(R.string.trail_2_ui));
                    offlineHelpers.saveStringToSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL_REQUEST, getString(R.string.trail_2_request));

                    break;
            }

            processTopic1();

        }
    }

    /**
     * Load the pinboard
     */
    public void loadPinboard(String requestType, SiteBeacon siteBeacon) {

        // check if task is already running
        if (this.mPinboardTask == null) {

            // show the progress spinner
            appglobals.showProgress(mProgressView, true);

            // Instantiate the Task passing the request type and the site beacon if relevant
            LoadPinboardTask mPinboardTask = new LoadPinboardTask(requestType, siteBeacon, this, appglobals);
            mPinboardTask.execute();

        }

    }

    @Override
    public void loadPinboardTaskComplete(String response, String requestType) {

        // check if no web host or no network
        if (response.contentEquals(getString(R.string.login_unknownhost)) || response.contentEquals(getString(R.string.no_network))) {

            // create a toast to let them know the contact the web host failed
            Toast.makeText(getBaseContext(), response, Toast.LENGTH_LONG).show();

            // reset the task and hide the progress spinner so that a trail can be chosen again
            mPinboardTask = null;
            appglobals.showProgress(mProgressView, false);
        } else {

            // check if response contains Authentication Failed i.e cookie issue and close this activity
            if (response.contentEquals(getString(R.string.login_authfailed))) {

                // create a toast to let them know the session expired
                Toast.makeText(getBaseContext(), getString(R.string.session_expired_redirect), Toast.LENGTH_LONG).show();

                redirectToSplash();
            } else {

                // check if we are returning from loading topic1
                if (appglobals.selectedTopicID == appglobals.topic1Id) {

                    // create array for this topic pinboard
                    appglobals.eLockerItemsListTopic1 = new ArrayList<>();

                    // copy array of pinboard items for this topic if not empty
                    if (appglobals.eLockerItemsList != null && !appglobals.eLockerItemsList.isEmpty()) {
                        // The items are copied into a new list, so the topic list is a separate
                        // list from eLockerItemsList. A null or empty result leaves the topic list
                        // empty but not null.
                        for (ElockerItem thisElockerItem : appglobals.eLockerItemsList) {
                            appglobals.eLockerItemsListTopic1.add(thisElockerItem);
                        }
                    }
                    processTopic2();
                }
                // check if we are returning from loading topic2
                else if (appglobals.selectedTopicID == appglobals.topic2Id) {

                    // reset the task
                    mPinboardTask = null;

                    // hide the progress spinner
                    appglobals.showProgress(mProgressView, false);

                    // create array for this topic pinboard
                    appglobals.eLockerItemsListTopic2 = new ArrayList<>();

                    // copy array of pinboard items for this topic if not empty
                    if (appglobals.eLockerItemsList != null && !appglobals.eLockerItemsList.isEmpty()) {
                        for (ElockerItem thisElockerItem : appglobals.eLockerItemsList) {
                            appglobals.eLockerItemsListTopic2.add(thisElockerItem);
                        }
                    }


                    Intent i = new Intent(this, MenuActivity.class);

                    startActivity(i);

                    // animate slideout left - new screen slides in from right
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    finish();
                }
            }

        }

    }

    private void processTopic1() {

        // set menu topic id
        appglobals.selectedTopicID = appglobals.topic1Id;
        appglobals.selectedTopicName = getString(R.string.menu_1);


        // load topic 1 pinboard
        loadPinboard("menu", null);
    }

    private void processTopic2() {

        // set menu topic id
        appglobals.selectedTopicID = appglobals.topic2Id;
        appglobals.selectedTopicName = getString(R.string.menu_2);


        // load topic 2 pinboard
        loadPinboard("menu", null);
    }


    /***
     * redirect to splash page if session expired
     */
    private void redirectToSplash() {
        Intent i = new Intent(this, VideoSplashActivity.class);
        startActivity(i);

        // Finishing here keeps the back button from returning to this screen after the redirect.
        finish();
    }

}
