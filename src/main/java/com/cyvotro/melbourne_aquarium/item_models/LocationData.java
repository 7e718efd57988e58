/*
 * Holds the data of a single map position, taken from the first element of a location's
 * "mapPositions" array; any later elements are ignored. Coordinates are kept as text, while the
 * location id and map id are parsed as numbers.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

public class LocationData
{
    private String coordX;
    private String coordY;
    private Long locationId;
    private String coordsOther;
    private int mapId;
    private String mapPointName;

    public LocationData(NSArray thisLocationData)
    {
        // The array must be non-empty, or index 0 throws ArrayIndexOutOfBoundsException. Missing
        // coordinate keys become the text "null".
        coordX = String.valueOf(((NSDictionary) thisLocationData.getArray()[0]).get("coordX"));
        coordY = String.valueOf(((NSDictionary) thisLocationData.getArray()[0]).get("coordY"));
        coordsOther = String.valueOf(((NSDictionary) thisLocationData.getArray()[0]).get("coordsOther"));
        // A missing or non-numeric locationId or mapId throws NumberFormatException.
        locationId = Long.parseLong(String.valueOf(((NSDictionary) thisLocationData.getArray()[0]).get("locationId")));
        mapId =  Integer.parseInt(String.valueOf(((NSDictionary) thisLocationData.getArray()[0]).get("mapId")));
    }

    public String getCoordX()
    {
        return coordX;
    }

    public String getCoordY()
    {
        return coordY;
    }

    public Long getLocationId()
    {
        return locationId;
    }

    public String getCoordsOther()
    {
        return coordsOther;
    }

    public int getMapId()
    {
        return mapId;
    }
}
