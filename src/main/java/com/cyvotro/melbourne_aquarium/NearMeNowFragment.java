package com.cyvotro.melbourne_aquarium;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.BeaconThumbnailListener;
import com.cyvotro.melbourne_aquarium.helpers.NearMeNowToolAdapter;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.ArmaRssiFilter;

/**
 * Ranges beacons through the shared BeaconManager and keeps appglobals.nearMeNowBeaconsList: the
 * site beacons now in range, nearest first. The count and grid are pushed into views found on the
 * host activity, so any layout that has them gets updated.
 */
public class NearMeNowFragment extends Fragment implements BeaconThumbnailListener, BeaconConsumer {
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    ApplicationGlobals appglobals;
    protected TextView textToolFragmentBeaconCount;
    protected TextView textToolMenuBeaconCount;
    private static final String TAG = "NearMeNowFragment";
    private BeaconManager beaconManager;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is one instance per application, so each onCreate adds another parser to the
        // same shared parser list.
        beaconManager = BeaconManager.getInstanceForApplication(getActivity());
        // The layout has a 4-byte matcher at bytes 0-3, three identifiers of 16, 2 and 2 bytes at
        // 4-23, and a one-byte transmit power at byte 24.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.near_me_now, container, false);
        // Both fields are set before verifyBluetooth, which reads appglobals and activity.
        appglobals = (ApplicationGlobals) getActivity().getApplication();
        activity = getActivity();

        if (verifyBluetooth(true)) {
            // An existing list is kept so beacons found earlier survive view recreation. The range
            // callback needs this list to be non-null.
            if (appglobals.nearMeNowBeaconsList == null) {
                appglobals.nearMeNowBeaconsList = new ArrayList<>();
            }
            // onBeaconServiceConnect runs once the beacon service has connected.
            beaconManager.bind(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is still null if Bluetooth was unusable the first time this view was created.
        if (appglobals.nearMeNowBeaconsList != null) {
            updateBeaconCount(appglobals.nearMeNowBeaconsList.size());
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Sets and returns appglobals.beaconSupportEnabled. It becomes false when Bluetooth is off or
     * LE is unavailable. While the permission dialog is being shown, the flag is left as it was;
     * onRequestPermissionsResult sets it later.
     */
    public boolean verifyBluetooth(boolean showAlert) {
        //check if app has bluetooth le access
        try {
            if (!BeaconManager.getInstanceForApplication(getActivity()).checkAvailability()) {
                appglobals.beaconSupportEnabled = false;
                if (showAlert) {
                    // Bluetooth is disabled
                    if (activity.toString().contains("MenuActivity")) {
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.bluetooth_disabled,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {
                // Runtime permission checks apply only from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && showAlert) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.location_access_title));
                        builder.setMessage(getString(R.string.location_access_body));
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @TargetApi(23)
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The result comes back in onRequestPermissionsResult under
                                // PERMISSION_REQUEST_COARSE_LOCATION.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        PERMISSION_REQUEST_COARSE_LOCATION);
                            }
                        });
                        builder.show();
                    } else {
                        appglobals.beaconSupportEnabled = true;
                    }

                } else {
                    appglobals.beaconSupportEnabled = true;
                }

            }
        } catch (RuntimeException e) {
            // A RuntimeException from the availability check is treated as Bluetooth LE being
            // unavailable.
            if (showAlert) {
                // Bluetooth is not available
                if (activity.toString().contains("MenuActivity")) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.bluetoothLE_unavailable,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            appglobals.beaconSupportEnabled = false;
        }
        return appglobals.beaconSupportEnabled;
    }


    @Override
    public void onBeaconServiceConnect() {
        // The ARMA speed is a static default. It must be set before ranging starts so the filters
        // created for each beacon pick it up.
        beaconManager.setRssiFilterImplClass(ArmaRssiFilter.class);
        ArmaRssiFilter.setDEFAULT_ARMA_SPEED(0.5);
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Timestamp and distance are refreshed on every matching scan, even for beacons
                // already listed. Only beacons that belong to the site and pass their own range
                // test count.
                if (appglobals.siteBeaconList != null && beacons.size() > 0) {
                    for (Beacon beacon : beacons) {
                        for (SiteBeacon siteBeacon : appglobals.siteBeaconList) {
                            if (siteBeacon.isBeaconOurs(beacon)) {
                                if (siteBeacon.isBeaconInRange(appglobals, beacon)) {
                                    Date now = new Date();
                                    siteBeacon.setTimestamp(now.getTime());
                                    siteBeacon.setDistance(beacon.getDistance());
                                    // contains() stops duplicates, so the preview URL is assigned
                                    // only on the first add.
                                    if (!appglobals.nearMeNowBeaconsList.contains(siteBeacon)) {
                                        appglobals.nearMeNowBeaconsList.add(siteBeacon);
                                        siteBeacon.assignMyPreviewUrl(appglobals);
                                    }
                                }
                            }
                        }
                    }
                }
                // check if any need to be dropped from the added list
                ArrayList<SiteBeacon> tempNearMeNowBeaconsList = new ArrayList<SiteBeacon>();
                // Removal works on a copy, because removing from the list while iterating it would
                // throw ConcurrentModificationException.
                for (SiteBeacon siteBeacon : appglobals.nearMeNowBeaconsList) {
                    tempNearMeNowBeaconsList.add(siteBeacon);
                }
                for (SiteBeacon siteBeacon : tempNearMeNowBeaconsList) {
                    // This pruning also runs on scans that report no beacons, so stale entries
                    // still expire.
                    if (!siteBeacon.retainBeacon()) {
                        appglobals.nearMeNowBeaconsList.remove(siteBeacon);
                    }
                }
                //sort the beacons list by distance
                Collections.sort(appglobals.nearMeNowBeaconsList, new Comparator<SiteBeacon>() {
                    @Override
                    public int compare(SiteBeacon u1, SiteBeacon u2) {
                        // Ascending distance puts the nearest beacon first in the grid.
                        return Double.compare(u1.getDistance(), u2.getDistance());
                    }
                });
                // The count is taken after pruning and sorting.
                updateBeaconCount(appglobals.nearMeNowBeaconsList.size());
            }
        });

        try {
            // With all identifiers null the region matches every beacon. Filtering happens in
            // isBeaconOurs.
            beaconManager.startRangingBeaconsInRegion(new Region("TopicMenuRanging", null, null, null));
        } catch (RemoteException e) {
            // If this call fails, ranging does not start and the only trace is the stack trace.
            e.printStackTrace();
        }
    }


    /**
     * These BeaconConsumer methods delegate to the host activity, because a Fragment is not itself
     * a Context.
     */
    @Override
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }


    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        getActivity().unbindService(serviceConnection);
    }


    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int mode) {
        return getActivity().bindService(intent, serviceConnection, mode);
    }


    /**
     * This is called from the ranging callback, so view work is posted to the UI thread. Views
     * missing from the current activity layout are skipped.
     */
    public void updateBeaconCount(final int count) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The fragment may have detached between posting and running.
                    if (getActivity() == null) {
                        return;
                    }

                    textToolMenuBeaconCount = (TextView) getActivity().findViewById(R.id.textToolMenuBeaconCount);
                    if (textToolMenuBeaconCount != null) {
                        if (count > 0) {
                            textToolMenuBeaconCount.setVisibility(View.VISIBLE);
                            textToolMenuBeaconCount.setText(String.valueOf(count));
                        } else {
                            // The menu badge is hidden at zero, while the tool fragment's count
                            // shows 0.
                            textToolMenuBeaconCount.setVisibility(View.INVISIBLE);
                        }
                    }


                    textToolFragmentBeaconCount = (TextView) getActivity().findViewById(R.id.textToolFragmentBeaconCount);
                    if (textToolFragmentBeaconCount != null) {
                        textToolFragmentBeaconCount.setText(String.valueOf(count));
                    }

                    GridView gridToolFragmentBeacon = (GridView) getActivity().findViewById(R.id.gridBeaconTool);
                    if (gridToolFragmentBeacon != null) {
                        // A new adapter is set each time so the grid reflects the current order
                        // and contents of the list.
                        gridToolFragmentBeacon.setAdapter(new NearMeNowToolAdapter(getActivity(), appglobals.nearMeNowBeaconsList));
                    }
                }

            });
        }
    }


    //called when a beacon thumbnail task has finished
    @Override
    public void beaconThumbnailTaskComplete(String result) {

        if (getActivity() != null) {
            GridView gridToolFragmentBeacon = (GridView) getActivity().findViewById(R.id.gridBeaconTool);
            if (gridToolFragmentBeacon != null) {
                // Rebuilding the adapter redraws the grid with the newly loaded thumbnail.
                gridToolFragmentBeacon.setAdapter(new NearMeNowToolAdapter(getActivity(), appglobals.nearMeNowBeaconsList));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // grantResults is empty if the request was cancelled, which counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "coarse location permission granted");
                    appglobals.beaconSupportEnabled = true;
                    // Any earlier list is replaced with an empty one before ranging starts.
                    appglobals.nearMeNowBeaconsList = new ArrayList<>();
                    beaconManager.bind(this);
                } else {
                    appglobals.beaconSupportEnabled = false;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.location_access_denied_title));
                    builder.setMessage(getString(R.string.location_access_denied_body));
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


    public void onPause() {
        // Unbinding stops ranging while the fragment is not in the foreground. onResume binds
        // again.
        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }
        super.onPause();
    }


    public void onResume() {
        if (appglobals.nearMeNowBeaconsList != null) {
            this.updateBeaconCount(appglobals.nearMeNowBeaconsList.size());
        }
        // The fragment rebinds only when support was enabled, so a denied or unavailable state
        // does not start ranging.
        if (!beaconManager.isBound(this) && appglobals.beaconSupportEnabled) {
            beaconManager.bind(this);
        }
        super.onResume();
    }


    @Override
    public void onDestroy() {
        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }
        super.onDestroy();
    }

}
