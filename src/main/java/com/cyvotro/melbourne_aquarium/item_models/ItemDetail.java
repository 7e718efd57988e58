/*
 * Parses one item's detail view from a dictionary that must hold both "itemId" and an
 * "eLockerItem" entry. It first builds an ElockerItem from the same dictionary, then reads the
 * preview URL and file path again. It picks the "Title" and "Caption" values from the template
 * data, and takes zone coordinates and a location id from the location whose store target is
 * "zone". The zone name is never parsed; it is only set through setZone.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;

public class ItemDetail
{
    private boolean isFavourited = false;
    private long itemId;
    private long locationId;
    private String previewUrl;
    private ElockerItem thisElockerObject;
    private ApplicationGlobals appglobals;
    private String zone;
    private String zoneCoords;
    private String title;
    private String caption;
    private String remoteFilePath;

    public ItemDetail(NSDictionary _itemXML, ApplicationGlobals _appglobals)
    {
        this.appglobals = _appglobals;
        // The same dictionary is parsed twice, so any failure inside ElockerItem, such as a
        // missing objectReferenceId, also aborts this constructor.
        this.thisElockerObject = new ElockerItem(_itemXML);
        setId(Long.parseLong(String.valueOf(_itemXML.get("itemId"))));

        // There is no fallback to the outer dictionary here. Without an "eLockerItem" entry, the
        // next line throws NullPointerException.
        NSDictionary thisELockerItem =  (NSDictionary) _itemXML.getHashMap().get("eLockerItem");
        previewUrl = String.valueOf(thisELockerItem.objectForKey("previewUrl"));
        remoteFilePath = String.valueOf(thisELockerItem.objectForKey("remoteFilePath"));

        NSArray thisTemplateData = (NSArray) thisELockerItem.getHashMap().get("templateData");

        if(thisTemplateData != null)
        {
            for (int i = 1; i <= thisTemplateData.count(); i++)
            {
                String labelCheck = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i - 1)).objectForKey("label"));
                // Labels match case-sensitively. When several entries share a label, the last one
                // wins. Title and caption stay null if no label matches.
                if(labelCheck.equals("Title"))
                {
                    title = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i - 1)).objectForKey("value"));
                }
                else if(labelCheck.equals("Caption"))
                {
                    caption = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i - 1)).objectForKey("value"));
                }
            }
        }

        NSArray thisItemLocation = (NSArray) _itemXML.getHashMap().get("locations");

        if (thisItemLocation != null)
        {
            for (int c = 1; c <= thisItemLocation.count(); c++)
            {
                // The match ignores case, so "Zone" and "ZONE" both match. A missing storeTarget
                // becomes the text "null" and does not match.
                if(String.valueOf(((NSDictionary) thisItemLocation.getArray()[c - 1]).get("storeTarget")).toLowerCase().equals("zone"))
                {
                    NSArray mapPositions = (NSArray) ((NSDictionary) thisItemLocation.getArray()[c - 1]).get("mapPositions");

                    if (mapPositions != null)
                    {
                        // Only the first map position of the zone location is used. If several
                        // locations target a zone, the last one processed overwrites these values.
                        zoneCoords = String.valueOf(((NSDictionary) mapPositions.getArray()[0]).get("coordsOther"));
                        locationId = Long.parseLong(String.valueOf(((NSDictionary) mapPositions.getArray()[0]).get("locationId")));
                    }
                }
            }
        }
    }

    public long getItemId()
    {
        return itemId;
    }

    public long getLocationId()
    {
        return locationId;
    }

    public String getPreviewUrl()
    {
        return previewUrl;
    }

    public void setId(long _itemId)
    {
        itemId = _itemId;
    }

    public void setZone(String _zone)
    {
        zone = _zone;
    }

    public String getZone()
    {
        return zone;
    }

    public void setTitle(String _title)
    {
        title = _title;
    }

    public String getTitle()
    {
        return title;
    }

    public String getCaption()
    {
        return caption;
    }

    public String getZoneCoords()
    {
        return zoneCoords;
    }

    public ElockerItem getThisElockerObject()
    {
        return thisElockerObject;
    }

}
