/*
 * Tests beacon ranging on the menu. Ranging needs Bluetooth LE present, Bluetooth on and the
 * coarse location permission; the nearby list keeps the site's beacons in range, ordered by
 * distance, with previews; and the beacon tool shows them in a grid that opens their pinboards.
 * range() skips the radio and hands built Beacon objects straight to each range notifier
 * registered with the application's BeaconManager. A menu opened with ranging allowed must
 * therefore exist first, or no notifier receives them.
 */
package com.cyvotro.melbourne_aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.helpers.NearMeNowAdapter;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NearMeNowTest extends HubTest {
    /**
     * Every built beacon shares this first identifier and "1" as its second; only the minor id
     * differs between them.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /** the device's Bluetooth: LE present or not, and on or off */
    private void bluetooth(boolean lowEnergy, boolean on) {
        shadowOf(appglobals.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, lowEnergy);
        shadowOf(((BluetoothManager) appglobals.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    /** what the beacon hardware hands to the app's range notifiers: beacons (by minor id) at distances in metres */
    private void range(int... minorAndMetres) {
        List<Beacon> beacons = new ArrayList<>();
        // Arguments are read in pairs: range(1, 20, 2, 12) builds minor 1 with rssi -20 and minor
        // 2 with rssi -12; an odd count throws ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < minorAndMetres.length; i += 2) {
            beacons.add(new Beacon.Builder().setId1(UUID).setId2("1").setId3(String.valueOf(minorAndMetres[i]))
                    .setTxPower(0).setRssi(-minorAndMetres[i + 1]).build());
        }
        // the library's distance calculator, here: metres from the rssi
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi);
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(appglobals).getRangingNotifiers()) {
            // The region's unique id is the same one the app ranges, as the first test asserts.
            notifier.didRangeBeaconsInRegion(beacons, new Region("TopicMenuRanging", null, null, null));
        }
    }

    private MenuActivity openMenuWithBeacons() {
        bluetooth(true, true);
        shadowOf(appglobals).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return openMenu();
    }

    @Test
    public void rangingStartsOnceBluetoothAndTheLocationPermissionAllowIt() {
        bluetooth(false, false);
        MenuActivity menu = openMenu();
        // Each missing condition leads to its own toast: first no LE support, then Bluetooth
        // switched off.
        assertEquals(menu.getString(R.string.bluetoothLE_unavailable), ShadowToast.getTextOfLatestToast());

        bluetooth(true, false);
        menu = openMenu();
        assertEquals(menu.getString(R.string.bluetooth_disabled), ShadowToast.getTextOfLatestToast());

        bluetooth(true, true);
        menu = openMenu();
        // With Bluetooth ready and no permission granted, the fragment first shows an explanation
        // dialog, and dismissing it leads to the request.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.location_access_title), shadowOf(asked).getTitle().toString());
        asked.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the fragment asks through the activity, which starts the system's permission request
        android.content.Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        NearMeNowFragment ranging = (NearMeNowFragment) menu.getFragmentManager().findFragmentById(R.id.nearMeNowFragment);
        // The result is passed straight to the fragment; a denial shows the denied dialog and
        // leaves beacon support off.
        ranging.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.location_access_denied_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(!appglobals.beaconSupportEnabled);

        ranging.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant turns support on, starts ranging the region and registers exactly one notifier.
        assertTrue(appglobals.beaconSupportEnabled);
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(appglobals);
        assertEquals("TopicMenuRanging", beaconManager.getRangedRegions().iterator().next().getUniqueId());
        assertEquals(1, beaconManager.getRangingNotifiers().size());
    }

    @Test
    public void theNearListKeepsTheSitesBeaconsInRangeByDistanceWithTheirPreviews() {
        MenuActivity menu = openMenuWithBeacons();
        // B1 (zones 1-3, far 25 m) at 20 m, B2 (zone 2, near 8 m) at 12 m, B4 at 3 m; the zone Z1 and a stranger are not beacons of the site
        range(1, 20, 2, 12, 4, 3, 5, 1, 99, 1);
        List<SiteBeacon> near = appglobals.nearMeNowBeaconsList;
        // Workshop at 3 m comes before Shark tunnel at 20 m; the on-screen count shows the list's
        // size.
        assertEquals(2, near.size());
        assertEquals("Workshop", near.get(0).getName());
        assertEquals("Shark tunnel", near.get(1).getName());
        assertEquals("2", ((TextView) menu.findViewById(R.id.textToolMenuBeaconCount)).getText().toString());

        range(2, 5, 3, 2);
        // B2 now at 5 m and B3 at 2 m join the list, bringing it to four entries sorted nearest
        // first.
        assertEquals(4, near.size());
        // B3 answers with its primary beacon B1's ids and name
        SiteBeacon exit = near.get(0);
        assertEquals("Shark tunnel", exit.getName());
        assertEquals("1", exit.getMinorId());
        assertEquals("Penguin beach", near.get(2).getName());

        // previews: a beacon_preview item, else the first item
        await(() -> !near.get(2).getPreviewUrl().isEmpty() && !near.get(3).getPreviewUrl().isEmpty());
        // Previews load in the background, hence the await before these checks.
        assertTrue(near.get(2).getPreviewUrl().endsWith("files/penguin_beach_beacon_preview.png"));
        assertTrue(near.get(3).getPreviewUrl().endsWith("files/grey_nurse_shark.png"));

        // a beacon not seen for 11 s leaves the list
        for (SiteBeacon beacon : near) {
            // Only Workshop is aged, by 11001 ms, just past the 11 s limit, so the next range
            // drops it and keeps the other three.
            beacon.setTimestamp(beacon.getTimestamp() - (beacon.getName().equals("Workshop") ? 11001 : 0));
        }
        range(2, 5);
        assertEquals(3, near.size());
        assertEquals("3", ((TextView) menu.findViewById(R.id.textToolMenuBeaconCount)).getText().toString());

        // a grid cell scrolled off and handed back for another position shows that position's beacon
        NearMeNowAdapter cells = new NearMeNowAdapter(menu, appglobals.nearMeNowBeaconsList);
        GridView grid = new GridView(menu);
        // The view built for position 0 is passed back as the convertView for position 1, and the
        // adapter must rebind the name.
        View recycled = cells.getView(1, cells.getView(0, null, grid), grid);
        assertEquals(near.get(1).getName(), ((TextView) recycled.findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void theBeaconToolShowsTheNearBeaconsOverABlurredScreenAndOpensTheirPinboards() {
        MenuActivity menu = openMenuWithBeacons();
        // Ranging B1 at 5 m and B4 at 3 m gives the tool two beacons.
        range(1, 5, 4, 3);
        View tool = menu.findViewById(R.id.textToolMenuBeaconCount);
        menu.hideShowBeaconFragment(tool);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View container = menu.findViewById(R.id.tools_fragment_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The tool's container gets a bitmap as its background.
        assertTrue(container.getBackground() instanceof BitmapDrawable);
        assertEquals("2", ((TextView) menu.findViewById(R.id.textToolFragmentBeaconCount)).getText().toString());
        GridView grid = (GridView) menu.findViewById(R.id.gridBeaconTool);
        assertEquals(2, grid.getAdapter().getCount());

        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("Workshop", appglobals.selectedTopicName);
        // Tapping Workshop selects its topic, but with no items for the beacon a toast appears
        // instead of a screen.
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(menu.getString(R.string.no_pinboard_items_beacon)));

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        PinboardActivity pinboard = awaitNext(menu, PinboardActivity.class);
        // Tapping Shark tunnel opens its pinboard, whose two items are tied to that beacon.
        assertEquals("Shark tunnel", ((TextView) pinboard.findViewById(R.id.textBannerHeading)).getText().toString());
        assertEquals(2, appglobals.eLockerItemsList.size());
        assertEquals("Shark tunnel", appglobals.eLockerItemsList.get(0).myBeacon.getName());

        menu.hideShowBeaconFragment(tool);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Calling hideShowBeaconFragment a second time hides the container again.
        assertEquals(View.GONE, container.getVisibility());
    }
}
