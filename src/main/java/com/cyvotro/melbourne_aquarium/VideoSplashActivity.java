/*
 * Runs the startup sequence behind a splash screen. It logs in, loads the site beacons and the
 * beacon distance thresholds into the shared ApplicationGlobals, and, if a trail request was saved
 * in shared preferences, preloads the pinboards of two menu topics. Each stage runs in the
 * background and starts the next stage from its UI-thread callback, so the order is login,
 * beacons, topic 1, then topic 2. A stage that reports one of the known error strings shows a
 * toast and finishes the activity. Only after loading ends are the status texts hidden, which lets
 * clickContinue move on.
 */
package com.cyvotro.melbourne_aquarium;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListParser;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.helpers.SiteBeaconHelpers;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;
import com.cyvotro.melbourne_aquarium.offline_helpers.OfflineHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class VideoSplashActivity extends Activity implements LoadPinboardTask.LoadPinboardListener {
	protected static final String TAG = "SplashActivity";
	private ApplicationGlobals appglobals;
	private TextView txtStatus, textVersion;
	private View mProgressView;
	private LinearLayout layoutTexts;
	private LoadPinboardTask mPinboardTask = null;
	/**
	 * Non-null while a login runs, so attemptLogin returns early; onPostExecute clears it.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * Keeps one beacon task at a time: processBeacons sets it and onPostExecute clears it.
	 */
	private ProcessBeaconsTask mBeaconTask = null;
    OfflineHelpers offlineHelpers;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_splash);

		this.appglobals = (ApplicationGlobals) getApplication();
        offlineHelpers = new OfflineHelpers(this);

		mProgressView = findViewById(R.id.login_progress);
		txtStatus = (TextView) findViewById(R.id.textStatus);
		textVersion = (TextView) findViewById(R.id.textVersion);
		layoutTexts = (LinearLayout) findViewById(R.id.layoutTexts);

		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		textVersion.setText("v" + versionName);

		txtStatus.setText(getString(R.string.connecting));
		attemptLogin();
	}


	/**
	 * Represents an asynchronous process for logging in the app user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// try to log in user
			String xmlParams = "<Message><GenericDictionary>\n" + "<plist version=\"1.0\">\n" + "<dict>\n" + "<key>password</key>\n" + "<string>" + ApplicationGlobals.PASSWORD + "</string>\n" + "<key>username</key>\n" + "<string>"
					+ ApplicationGlobals.USERNAME + "</string>\n" + "</dict>\n" + "</plist>\n" + "</GenericDictionary></Message>";

			appglobals.GetWorkingInstance();
			appglobals.GetAPILevel();
			String httpResponse = appglobals.httpRequest(false, "hub?ep=login", xmlParams);

			return httpResponse;
		}

		@Override
		protected void onPostExecute(final String httpResponse) {
			mAuthTask = null;

			// Success is any response matching none of these four error strings; on a match, the
			// response text itself is shown in the toast.
			if (!httpResponse.contentEquals(getString(R.string.login_authfailed)) && !httpResponse.contentEquals(getString(R.string.login_unknownhost))
					&& !httpResponse.contentEquals(getString(R.string.login_othererror)) && !httpResponse.contentEquals(getString(R.string.no_network))) {
				// A non-error response still counts as failure while appglobals.cookies is empty.
				if (!appglobals.cookies.contentEquals("")) {
					txtStatus.setText(getString(R.string.processing_beacons));
					processBeacons();
				} else {
					Toast.makeText(getBaseContext(), R.string.login_othererror, Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				Toast.makeText(getBaseContext(), httpResponse, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}

		// Show a progress spinner, and kick off a background task to perform the user login attempt.
		appglobals.showProgress(mProgressView, true);
		// Only the topic 2 branch of loadPinboardTaskComplete turns this spinner off again.
		mAuthTask = new UserLoginTask();
		mAuthTask.execute((Void) null);
	}

	public void processBeacons() {
		if (mBeaconTask == null) {
			mBeaconTask = new ProcessBeaconsTask();
			mBeaconTask.execute((Void) null);
		}
	}

	/**
	 * Sends two requests in turn, the site locations list and then the public proximity setting;
	 * the returned string decides in onPostExecute whether startup goes on.
	 */
	public class ProcessBeaconsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Obtain all the base Site Beacons
			String xmlParams = "<Message><GenericDictionary>\n" + "<plist version=\"1.0\">\n" + "<dict>\n" + "<key>request_code</key>\n" + "<string>pinboard_locations</string>\n" + "</dict>\n"
					+ "</plist>\n" + "</GenericDictionary></Message>";

			String httpResponse = appglobals.httpRequest(true, "hub/?ep=elocker", xmlParams);

			// Without a "<plist>" marker the result becomes the unknown-host error, but the
			// proximity request below is still sent.
			if (httpResponse.contains("<plist>")) {
				String plistString = appglobals.GetRawPListFromXMLResponse(httpResponse);
				ByteArrayInputStream plistIS = new ByteArrayInputStream(plistString.getBytes());

				try {
					NSDictionary rootDict = (NSDictionary) XMLPropertyListParser.parse(plistIS);

					NSArray siteBeacons = (NSArray) rootDict.objectForKey("objects");

					appglobals.siteBeaconList = new ArrayList<SiteBeacon>();

					SiteBeaconHelpers siteBeaconHelpers = new SiteBeaconHelpers();

					// Counts from 1 and reads index c - 1, so every entry is visited; with 3
					// entries it reads indexes 0, 1 and 2.
					for (int c = 1; c <= siteBeacons.count(); c++) {
						NSDictionary thisBeaconDictionary = (NSDictionary) siteBeacons.objectAtIndex(c - 1);

						// Only entries whose lowercased storeTarget text contains "beacon" become
						// SiteBeacon objects, so "Beacon_Zone" matches, while a missing key gives
						// the text "null" and is skipped.
						if (String.valueOf(thisBeaconDictionary.get("storeTarget")).toLowerCase().contains("beacon")) {
							SiteBeacon thisBeacon = new SiteBeacon(thisBeaconDictionary, appglobals);
							siteBeaconHelpers.storeSiteBeacon(thisBeacon, appglobals);
						}
					}

					// Runs after the whole list is built, so each beacon's primary beacon is
					// assigned against the complete list.
					for (SiteBeacon siteBeacon : appglobals.siteBeaconList) {
						siteBeacon.assignMyPrimaryBeacon(appglobals);
					}
				} catch (Exception e) {
					Log.d(TAG, e.toString());
					// A parse or cast failure returns the raw response at once, skipping the
					// proximity request; onPostExecute then judges that raw text.
					return httpResponse;
				}
			} else {
				httpResponse = getString(R.string.login_unknownhost);
			}

			// Assign the 'proximity_definition' preference value
			xmlParams = "<Message><GenericDictionary>\n" + "<plist version=\"1.0\">\n" + "<dict>\n" + "<key>key</key>\n" + "<string>pinboard/location/proximity_definition</string>\n"
					+ "</dict>\n" + "</plist>\n" + "</GenericDictionary></Message>";

			String proximityDefinitionResponse = appglobals.httpRequest(true, "hub/?ep=public_setting", xmlParams);
			if (proximityDefinitionResponse.contains("<plist>")) {
				String proximityDefinitionPlist = appglobals.GetRawPListFromXMLResponse(proximityDefinitionResponse);
				ByteArrayInputStream proximityDefinitionPlistIS = new ByteArrayInputStream(proximityDefinitionPlist.getBytes());

				try {
					NSDictionary proximityDefinitionRootDict = (NSDictionary) XMLPropertyListParser.parse(proximityDefinitionPlistIS);

					NSDictionary proximityDefinitionValueDictionary = (NSDictionary) proximityDefinitionRootDict.get("value");

					NSDictionary proximityDefinitionDictionary = (NSDictionary) proximityDefinitionValueDictionary.get("proximity_definition");

					// Each threshold is parsed from text in order; a missing or non-numeric value
					// throws, is logged, and leaves that threshold and later ones at their
					// previous values.
					ApplicationGlobals.BEACON_IMMEDIATE_DISTANCE = Double.parseDouble(String.valueOf(proximityDefinitionDictionary.get("immediate")));

					ApplicationGlobals.BEACON_NEAR_DISTANCE = Double.parseDouble(String.valueOf(proximityDefinitionDictionary.get("near")));

					ApplicationGlobals.BEACON_FAR_DISTANCE = Double.parseDouble(String.valueOf(proximityDefinitionDictionary.get("far")));
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				// This overwrites the beacon result too, so a missing plist here ends startup with
				// the unknown-host toast.
				httpResponse = getString(R.string.login_unknownhost);
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(final String httpResponse) {
			mBeaconTask = null;
			txtStatus.setText("");

			// Unlike the login check, the generic error string is not tested, so only these three
			// stop startup.
			if (!httpResponse.contentEquals(getString(R.string.login_authfailed)) && !httpResponse.contentEquals(getString(R.string.login_unknownhost))
					&& !httpResponse.contentEquals(getString(R.string.no_network))) {
				if (!appglobals.cookies.contentEquals("")) {
					// If a selectedTrailRequest is stored in OfflineHelpers, load the pinboards first
                    if(offlineHelpers.getStringFromSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL_REQUEST,"").isEmpty()){
                        // With no saved trail request nothing more is loaded; hiding the texts is
                        // what lets clickContinue act.
                        layoutTexts.setVisibility(View.INVISIBLE);
                    }else{
                        // Save selectedTrailRequest to ApplicationGlobals just for this session
                        appglobals.selectedTrailRequest = offlineHelpers.getStringFromSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL_REQUEST,"");
                        processTopic1();
                    }
				} else {
					Toast.makeText(getBaseContext(), R.string.login_othererror, Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				Toast.makeText(getBaseContext(), httpResponse, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	/**
	 * The result comes back through loadPinboardTaskComplete, which picks the next step from
	 * selectedTopicID.
	 */
	public void loadPinboard(String pinboardType, SiteBeacon currentBeacon) {
		if (mPinboardTask == null) {
			appglobals.showProgress(mProgressView, true);
			// Kept in a local so that the next topic's pinboard can still be loaded
			LoadPinboardTask pinboardTask = new LoadPinboardTask(pinboardType, currentBeacon, this, appglobals);
			pinboardTask.execute();
		}
	}

	@Override
	public void loadPinboardTaskComplete(String httpResponse, String requestType) {
		// Network errors end the activity with the response as the toast; an auth failure ends it
		// with the session-expired message.
		if (!httpResponse.contentEquals(getString(R.string.login_unknownhost)) && !httpResponse.contentEquals(getString(R.string.no_network))) {
			if (httpResponse.contentEquals(getString(R.string.login_authfailed))) {
				Toast.makeText(getBaseContext(), getString(R.string.session_expired_redirect), Toast.LENGTH_LONG).show();
				finish();
			} else if (appglobals.selectedTopicID == appglobals.topic1Id) {
				// Copy the eLockerItemsList to eLockerItemsListTopic1
				appglobals.eLockerItemsListTopic1 = new ArrayList<ElockerItem>();

				// Copying into a new list keeps the topic 1 list apart from later changes to
				// eLockerItemsList; the item objects themselves are shared.
				if (appglobals.eLockerItemsList != null && !appglobals.eLockerItemsList.isEmpty()) {
					for (ElockerItem thisElockerItem : appglobals.eLockerItemsList) {
						appglobals.eLockerItemsListTopic1.add(thisElockerItem);
					}
				}

				// Load the next pinboard
				processTopic2();
			} else if (appglobals.selectedTopicID == appglobals.topic2Id) {
				// The topic 2 result ends the chain, so the task field is cleared and the spinner
				// hidden here.
				mPinboardTask = null;
				appglobals.showProgress(mProgressView, false);
				// Copy the eLockerItemsList to eLockerItemsListTopic2
				appglobals.eLockerItemsListTopic2 = new ArrayList<ElockerItem>();

				if (appglobals.eLockerItemsList != null && !appglobals.eLockerItemsList.isEmpty()) {
					for (ElockerItem thisElockerItem : appglobals.eLockerItemsList) {
						appglobals.eLockerItemsListTopic2.add(thisElockerItem);
					}
				}

				// A result for any other topic ID falls through every branch and changes nothing.
				layoutTexts.setVisibility(View.INVISIBLE);
			}
		} else {
			Toast.makeText(getBaseContext(), httpResponse, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * The topic is set in the globals before loading, because the callback chooses which list to
	 * fill by comparing selectedTopicID.
	 */
	private void processTopic1() {
		txtStatus.setText(getString(R.string.processing) + " " + getString(R.string.menu_1));
		appglobals.selectedTopicID = appglobals.topic1Id;
		appglobals.selectedTopicName = getString(R.string.menu_1);
		loadPinboard("menu", null);
	}

	/**
	 * Called only from the topic 1 callback, so the topics always load in the order 1 then 2.
	 */
	private void processTopic2() {
		txtStatus.setText(getString(R.string.processing) + " " + getString(R.string.menu_2));
		appglobals.selectedTopicID = appglobals.topic2Id;
		appglobals.selectedTopicName = getString(R.string.menu_2);
		loadPinboard("menu", null);
	}

	public void clickContinue(View v) {
		// Does nothing while layoutTexts is still visible, that is, until loading has finished.
		if (layoutTexts.getVisibility() != View.VISIBLE) {
			Intent i;

            // Reads the saved trail request again: with none saved the user goes to TrailActivity,
            // otherwise it is copied into the globals and MenuActivity opens.
            if(offlineHelpers.getStringFromSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL_REQUEST,"").isEmpty()){
                i = new Intent(VideoSplashActivity.this, TrailActivity.class);
                startActivity(i);
            }else{
                // Allocate selectedTrailRequest to global variable and launch MenuActivity
                appglobals.selectedTrailRequest = offlineHelpers.getStringFromSharedPrefs(OfflineHelpers.SHARED_PREF_TRAIL_REQUEST,"");
                i = new Intent(VideoSplashActivity.this, MenuActivity.class);
                // REORDER_TO_FRONT brings an existing MenuActivity forward instead of stacking a
                // new one.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }

            // The transition override follows startActivity so it applies to this launch; finish
            // then takes the splash off the back stack.
            overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
			finish();
		}
	}
}
