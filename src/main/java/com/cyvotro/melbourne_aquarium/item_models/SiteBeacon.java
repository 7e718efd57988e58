/*
 * Describes one site beacon loaded from a plist dictionary, matches scanned AltBeacon beacons by
 * uuid, major and minor id, decides whether a scanned beacon is in range from its configured
 * zones, and keeps recently seen beacons for eleven seconds. A beacon may name a primary beacon
 * through primaryBeaconId. Once assignMyPrimaryBeacon finds that beacon in
 * appglobals.siteBeaconList, most getters and setPreviewUrl delegate to it, so linked beacons
 * share one identity and one preview URL. The preview URL is fetched from the server by a
 * background task that assignMyPreviewUrl starts, and the task writes the result back through
 * setPreviewUrl.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import android.os.AsyncTask;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListParser;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Date;

import org.altbeacon.beacon.Beacon;

public class SiteBeacon implements Serializable
{
    /**
     * Milliseconds, compared with a difference of Date.getTime values, so 11000 is eleven seconds.
     */
    private static final long BEACON_RETENTION_TIME = 11000L;

    /**
     * When set, the identity getters and the preview URL come from this beacon; validZones,
     * primaryBeaconId, distance and timestamp always stay this beacon's own.
     */
    private SiteBeacon primaryBeaconSiteBeacon;

    private String uuid;
    private String majorId;
    private String minorId;
    private String beaconId;
    private String name;
    private String validZones;
    private String typeId;
    private String storeTargetId;
    private String internalId;
    private String primaryBeaconId;
    /**
     * An empty string means no preview has been fetched; assignMyPreviewUrl starts a fetch only
     * while it is empty.
     */
    private String previewUrl = "";
    private Double distance = 0.0;
    /**
     * Epoch milliseconds of the last sighting; 0 means never seen, so retainBeacon returns false
     * for it.
     */
    private long timestamp = 0;

    /**
     * Transient, so it is null after deserialisation and a new fetch can be started.
     */
    private transient GetPreviewUrl beaconPreviewUrlTask;

    public SiteBeacon(NSDictionary _beaconXML, ApplicationGlobals _appglobals)
    {
        // String.valueOf turns a key with no value into the text "null", which
        // assignMyPrimaryBeacon tests for on primaryBeaconId.
        uuid = String.valueOf(_beaconXML.objectForKey("uuid"));
        majorId = String.valueOf(_beaconXML.objectForKey("majorId"));
        minorId = String.valueOf(_beaconXML.objectForKey("minorId"));
        // Plain concatenation with no separator; for example uuid "ab", major "1" and minor "23"
        // give "ab123".
        beaconId = uuid + majorId + minorId;
        name = String.valueOf(_beaconXML.objectForKey("name"));
        validZones = String.valueOf(_beaconXML.objectForKey("validZones"));
        typeId = String.valueOf(_beaconXML.objectForKey("typeId"));
        storeTargetId = String.valueOf(_beaconXML.objectForKey("storeTargetId"));
        internalId = String.valueOf(_beaconXML.objectForKey("internalId"));
        primaryBeaconId = String.valueOf(_beaconXML.objectForKey("primaryBeaconId"));
    }

    /**
     * Compares this beacon's own fields, not a primary's, ignoring case, so an upper-case scanned
     * uuid still matches a lower-case configured one.
     */
    public boolean isBeaconOurs(Beacon beacon)
    {
        return (uuid.equalsIgnoreCase(String.valueOf(beacon.getId1()))
                && majorId.equalsIgnoreCase(String.valueOf(beacon.getId2()))
                && minorId.equalsIgnoreCase(String.valueOf(beacon.getId3()))
        );
    }

    /**
     * Zones are checked from highest to lowest and only the first one present applies; for example
     * validZones "1,2" contains "2", so only the near threshold is used. A reported distance of 0
     * always counts as out of range, and the comparison is strict less-than.
     */
    public boolean isBeaconInRange(ApplicationGlobals appglobals, Beacon beacon)
    {
        // Every branch below overwrites this initial value.
        boolean inRange = true;

        double beaconDistance = beacon.getDistance();

        if (validZones.contains("3")) // If Zone 3 is enabled
        {
            if (beaconDistance < ApplicationGlobals.BEACON_FAR_DISTANCE && beaconDistance != 0) // If Zone 3 distance used
            {
                inRange = true;
            }
            else
            {
                inRange = false;
            }
        }
        else if (validZones.contains("2")) // If Zone 2 is enabled
        {

            if (beaconDistance < ApplicationGlobals.BEACON_NEAR_DISTANCE && beaconDistance != 0) // If Zone 2 distance used
            {
                inRange = true;
            }
            else
            {
                inRange = false;
            }
        }
        else if (validZones.contains("1")) // If Zone 1 is enabled
        {
            if (beaconDistance < ApplicationGlobals.BEACON_IMMEDIATE_DISTANCE && beaconDistance != 0) // If Zone 1 distance used
            {
                inRange = true;
            }
            else
            {
                inRange = false;
            }
        }
        else
        {
            inRange = false;
        }

        return inRange;
    }

    /**
     * The boundary is inclusive: a beacon last seen 10000 ms ago is kept, one seen 12000 ms ago is
     * not.
     */
    public boolean retainBeacon()
    {
        Date now = new Date();

        boolean retain = false;
        if (now.getTime() - timestamp <= BEACON_RETENTION_TIME)
        {
            retain = true;
        }
        else
        {
            retain = false;
        }

        return retain;
    }

    public void assignMyPreviewUrl(ApplicationGlobals appglobals)
    {
        // The null check stops a second task from starting while one is pending. Because
        // getPreviewUrl may read the primary's URL, a linked beacon whose primary already has a
        // URL does not fetch at all.
        if (getPreviewUrl().contentEquals("") && beaconPreviewUrlTask == null)
        {
            beaconPreviewUrlTask = new GetPreviewUrl(appglobals);
            beaconPreviewUrlTask.execute();
        }
    }

    public void assignMyPrimaryBeacon(ApplicationGlobals appglobals)
    {
        // Must run after siteBeaconList is filled; the scan stops at the first beacon whose
        // internal id matches, and with no match the beacon stays unlinked.
        if (!primaryBeaconId.contentEquals("null"))
        {
            for (SiteBeacon siteBeacon : appglobals.siteBeaconList)
            {
                if (siteBeacon.getInternalId().contentEquals(primaryBeaconId))
                {
                    primaryBeaconSiteBeacon = siteBeacon;
                    break;
                }
            }
        }
    }

    public String getUuid()
    {
        // A primary that has its own primary delegates again, so these getters follow the whole
        // chain to its last beacon.
        return primaryBeaconSiteBeacon == null ? uuid : primaryBeaconSiteBeacon.getUuid();
    }

    public String getMajorId()
    {
        return primaryBeaconSiteBeacon == null ? majorId : primaryBeaconSiteBeacon.getMajorId();
    }

    public String getMinorId()
    {
        return primaryBeaconSiteBeacon == null ? minorId : primaryBeaconSiteBeacon.getMinorId();
    }

    public String getBeaconId()
    {
        return primaryBeaconSiteBeacon == null ? beaconId : primaryBeaconSiteBeacon.getBeaconId();
    }

    public String getName()
    {
        return primaryBeaconSiteBeacon == null ? name : primaryBeaconSiteBeacon.getName();
    }

    public String getValidZones()
    {
        return validZones;
    }

    public String getTypeId()
    {
        return primaryBeaconSiteBeacon == null ? typeId : primaryBeaconSiteBeacon.getTypeId();
    }

    public String getStoreTargetId()
    {
        return primaryBeaconSiteBeacon == null ? storeTargetId : primaryBeaconSiteBeacon.getStoreTargetId();
    }

    public String getInternalId()
    {
        return primaryBeaconSiteBeacon == null ? internalId : primaryBeaconSiteBeacon.getInternalId();
    }

    public String getPrimaryBeaconId()
    {
        return primaryBeaconId;
    }

    public String getPreviewUrl()
    {
        return primaryBeaconSiteBeacon == null ? previewUrl : primaryBeaconSiteBeacon.getPreviewUrl();
    }

    /**
     * Writing through the primary lets every beacon linked to it see the same URL.
     */
    public void setPreviewUrl(String _previewUrl)
    {
        if(primaryBeaconSiteBeacon == null)
        {
            previewUrl = _previewUrl;
        }
        else
        {
            primaryBeaconSiteBeacon.setPreviewUrl(_previewUrl);
        }
    }

    /**
     * Only stored here; isBeaconInRange reads the scanned beacon's distance instead.
     */
    public void setDistance(Double _distance)
    {
        distance = _distance;
    }

    public double getDistance()
    {
        return distance;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long _timestamp)
    {
        timestamp = _timestamp;
    }

    private class GetPreviewUrl extends AsyncTask<Void, Void, String>
    {
        ApplicationGlobals appglobals;

        public GetPreviewUrl(ApplicationGlobals _appglobals)
        {
            this.appglobals = _appglobals;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Stays empty when offline, in which case nothing is requested and the URL stays
            // empty.
            String result = "";

            if (appglobals.isOnline())
            {
                // Built from the getters, so a linked beacon sends its primary's ids and type.
                String xmlParams = "<Message><GenericDictionary>\n" +
                        "<plist version=\"1.0\">\n" +
                        "<dict>\n" +
                        "<key>areaMajorId</key>\n" +
                        "<integer>"+ getMajorId() +"</integer>\n" +
                        "<key>areaMinorId</key>\n" +
                        "<integer>"+ getMinorId() +"</integer>\n" +
                        "<key>request_code</key>\n" +
                        "<string>pinned</string>\n" +
                        "<key>typeId</key>\n" +
                        "<integer>" + getTypeId() + "</integer>\n" +
                        "<key>uuid</key>\n" +
                        "<string>" + getUuid() + "</string>\n" +
                        "</dict>\n" +
                        "</plist>\n" +
                        "</GenericDictionary></Message>";

                String response = appglobals.httpRequest(true, "hub/?ep=elocker", xmlParams);

                // Only a response containing the literal "<plist>" is parsed; any other response
                // yields "error" with the URL untouched.
                if(response.contains("<plist>"))
                {
                    String plist = appglobals.GetRawPListFromXMLResponse(response);
                    ByteArrayInputStream plistIS = new ByteArrayInputStream(plist.getBytes());
                    NSDictionary rootDict = null;

                    try
                    {
                        // A parse failure is only logged; rootDict stays null and the result is
                        // still "done".
                        rootDict = (NSDictionary) XMLPropertyListParser.parse(plistIS);
                    }
                    catch (Exception e)
                    {
                        Log.i("SiteBeacon", e.toString());
                    }

                    // Each isCancelled check stops further URL updates once the task is cancelled.
                    if (rootDict != null && !isCancelled())
                    {
                        NSArray beaconItem = (NSArray) rootDict.objectForKey("objects");

                        if (beaconItem != null && !isCancelled())
                        {

                            boolean beaconPreviewFound = false;

                            // Runs 1-based and reads index c - 1. With items [A, B named
                            // beacon_preview], c = 1 sets A's URL as a fallback, and c = 2 sets
                            // B's URL and raises the flag, so later items cannot restore the
                            // fallback. If several items match, the last one wins.
                            for (int c = 1; c <= beaconItem.count(); c++)
                            {
                                NSDictionary thisELockerItem =  (NSDictionary) ((NSDictionary) beaconItem.objectAtIndex(c - 1)).getHashMap().get("eLockerItem");

                                if (thisELockerItem.get("name").toString().contains("beacon_preview") && !isCancelled())
                                {
                                    setPreviewUrl(thisELockerItem.get("previewUrl").toString());
                                    beaconPreviewFound = true;
                                }

                                // Until a beacon_preview item is found, fall back to the first item's preview
                                if(!beaconPreviewFound && !isCancelled())
                                {
                                    // Before a match, every pass sets the first item's URL again,
                                    // so with no beacon_preview item the first item's URL is what
                                    // remains.
                                    NSDictionary firstELockerItemPreviewUrl =  (NSDictionary) ((NSDictionary) beaconItem.objectAtIndex(0)).getHashMap().get("eLockerItem");
                                    setPreviewUrl(firstELockerItemPreviewUrl.get("previewUrl").toString());
                                }
                            }
                        }
                    }

                    result = "done";
                }
                else
                {
                    result = "error";
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String response)
        {
            // Runs on the main thread; clearing the task lets assignMyPreviewUrl start a fresh
            // fetch while the URL is still empty, for example after an offline attempt. The result
            // string is not used.
            beaconPreviewUrlTask = null;
            return;
        }

    }

}
