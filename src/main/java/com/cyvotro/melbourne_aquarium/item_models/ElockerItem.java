/*
 * Builds an in-memory item from a property-list dictionary. If the dictionary wraps its fields in
 * an "eLockerItem" entry, that inner dictionary is unwrapped first. The constructor then reads the
 * scalar fields, turns qualifying child entries into PinboardItemStrip objects, wraps any template
 * data, and collects map positions from the locations. Strips build their own child ElockerItems,
 * so the two classes recurse into each other through nested "childItems". The parent topic id and
 * the location flag are not parsed; callers set them afterwards through the setters.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.List;

public class ElockerItem
{
    public TemplateData templateData;
    /**
     * Holds one LocationData for each location entry that carries a "mapPositions" array; entries
     * without one add nothing.
     */
    public List<LocationData> mapPositionDataList = new ArrayList<LocationData>();
    public SiteBeacon myBeacon;
    private String name;
    private String previewUrl;
    private String fileViewUrl;
    private String thumbnailUrl;
    private String remoteFilePath;
    private boolean isFolder;
    private int objectReferenceId;
    private NSDictionary thisElockerItemDictionary;
    private List<PinboardItemStrip> stripItemsList = new ArrayList<PinboardItemStrip>();
    private int parentTopicId;
    private boolean isLocationId = false;

    public ElockerItem(NSDictionary _elockerObjectDictionary)
    {
        // A wrapped input looks like {"eLockerItem": {...}, "locations": [...]}. Its item fields
        // come from the inner dictionary, while "locations" is still read from the outer one
        // further down.
        if(_elockerObjectDictionary.getHashMap().get("eLockerItem") != null)
        {
            thisElockerItemDictionary = (NSDictionary) _elockerObjectDictionary.getHashMap().get("eLockerItem");
        }
        else
        {
            thisElockerItemDictionary = _elockerObjectDictionary;
        }

        // A missing key gives null here, and String.valueOf turns it into the text "null", so
        // these getters never return a null reference.
        name = String.valueOf(thisElockerItemDictionary.objectForKey("name"));
        previewUrl = String.valueOf(thisElockerItemDictionary.objectForKey("previewUrl"));
        fileViewUrl = String.valueOf(thisElockerItemDictionary.objectForKey("fileViewUrl"));
        thumbnailUrl = String.valueOf(thisElockerItemDictionary.objectForKey("thumbnailUrl"));
        remoteFilePath = String.valueOf(thisElockerItemDictionary.objectForKey("remoteFilePath"));
        // Any value other than "true" (case ignored), including a missing key, gives false.
        isFolder = Boolean.parseBoolean(String.valueOf(thisElockerItemDictionary.get("isFolder")));
        // The key is required: a missing or non-integer value throws NumberFormatException and
        // aborts construction.
        objectReferenceId = Integer.parseInt(String.valueOf(thisElockerItemDictionary.get("objectReferenceId")));

        NSArray resourceStripArray = (NSArray) thisElockerItemDictionary.getHashMap().get("childItems");

        if (resourceStripArray != null)
        {
            for (int i = 1; i <= resourceStripArray.count(); i++)
            {
                NSDictionary testStrip = (NSDictionary) resourceStripArray.objectAtIndex(i - 1);

                // Only children that have their own "childItems" become strips; plain items at
                // this level are skipped.
                if (testStrip.containsKey("childItems"))
                {
                    stripItemsList.add(new PinboardItemStrip(testStrip));
                }
            }
        }

        NSArray thisTemplateData = (NSArray) thisElockerItemDictionary.getHashMap().get("templateData");

        if (thisTemplateData != null)
        {
            templateData = new TemplateData(thisTemplateData);
        }

        // This reads the dictionary as passed in, not the unwrapped one. For unwrapped input the
        // two are the same object.
        NSArray thisItemLocations = (NSArray) _elockerObjectDictionary.getHashMap().get("locations");

        if (thisItemLocations != null)
        {
            for (int c = 1; c <= thisItemLocations.count(); c++)
            {
                // Each location must be a dictionary; a location without "mapPositions" is skipped
                // by the null check below.
                NSArray mapPositions = (NSArray) ((NSDictionary) thisItemLocations.getArray()[c - 1]).get("mapPositions");

                if (mapPositions != null)
                {
                    mapPositionDataList.add(new LocationData(mapPositions));
                }
            }
        }
    }

    public String getName()
    {
        return name;
    }

    public String getPreviewUrl()
    {
        return previewUrl;
    }

    public String getFileViewUrl()
    {
        return fileViewUrl;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public String getRemoteFilePath()
    {
        return remoteFilePath;
    }

    public boolean isFolder()
    {
        return isFolder;
    }

    public NSDictionary getThisElockerItemDictionary()
    {
        return thisElockerItemDictionary;
    }

    public List<PinboardItemStrip> getStripItemsList()
    {
        return stripItemsList;
    }

    public int getObjectReferenceId()
    {
        return objectReferenceId;
    }

    /**
     * Stays 0 until setParentTopicId is called.
     */
    public int getParentTopicId()
    {
        return parentTopicId;
    }

    /*
    Set the parent topic id.
     */
    public void setParentTopicId(int parentTopicId)
    {
        this.parentTopicId = parentTopicId;
    }

    /*
    If True this thisElockerItem.objectReferenceId refers to a location
     */
    public boolean isLocationId()
    {
        return isLocationId;
    }

    /*
    If True this thisElockerItem.objectReferenceId refers to a location
     */
    public void setLocationId(boolean locationId)
    {
        isLocationId = locationId;
    }
}
