/*
 * Represents a named group of items built from a dictionary's "childItems" array, one ElockerItem
 * per entry. Those items may in turn build strips from their own "childItems", so nesting
 * continues until an entry has none.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.List;

public class PinboardItemStrip
{
    private String name;
    private List<ElockerItem> childItems = new ArrayList<ElockerItem>();

    public PinboardItemStrip(NSDictionary _thisELockerItemDictionary)
    {
        this.name = String.valueOf(_thisELockerItemDictionary.objectForKey("name"));
        // The key is required; without it, stripItems is null and the loop throws
        // NullPointerException. ElockerItem only creates strips for dictionaries that contain this
        // key.
        NSArray stripItems = (NSArray) _thisELockerItemDictionary.getHashMap().get("childItems");

        for (int c = 1; c <= stripItems.count(); c++)
        {
            NSDictionary stripElockerItem = (NSDictionary) stripItems.objectAtIndex(c - 1);
            // Each entry may be wrapped in "eLockerItem" or not; ElockerItem handles both forms.
            childItems.add(new ElockerItem(stripElockerItem));
        }
    }

    public String getName()
    {
        return name;
    }

    public List<ElockerItem> getChildItems()
    {
        return childItems;
    }

}
