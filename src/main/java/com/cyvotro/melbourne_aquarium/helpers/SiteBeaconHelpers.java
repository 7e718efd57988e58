/*
 * Adds a site beacon to the shared list in ApplicationGlobals unless a beacon with the same id is
 * already there.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;

public class SiteBeaconHelpers {

    public void storeSiteBeacon(SiteBeacon thisBeacon, ApplicationGlobals appglobals) {
        boolean alreadyInList = false;
        // Linear scan over the whole list; with ids 3 and 7 stored, adding 7 stops at the second
        // entry and the list stays at two.
        for (SiteBeacon siteBeacon : appglobals.siteBeaconList) {
            if (siteBeacon.getBeaconId() == thisBeacon.getBeaconId()) {
                alreadyInList = true;
                break;
            }
        }

        if (alreadyInList == false) {
            appglobals.siteBeaconList.add(thisBeacon);
        }
    }
}
