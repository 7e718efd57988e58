/*
 * Builds one template's display fields from a plist array of dictionaries, where each dictionary's
 * "meaning" key picks which field its "value" fills. The constructor walks the array once and the
 * getters only return what it stored. Text fields start as empty strings, so a meaning absent from
 * the array reads as "". A "details" entry also yields mapDetails, a copy with line breaks turned
 * into <br/>, and records whether the details were HTML.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import android.text.Html;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class TemplateData implements Serializable {

    private String title = "", heading = "", summary = "", details = "", mapDetails = "", appNo = "", conservationStatusValue = "", habitat = "", diet = "", size = "", threats = "";
    /**
     * Stays 0 unless a conservation_status entry supplies a valueId.
     */
    private int conservationStatusValueId;
    private boolean detailsIsHtml;

    /**
     * Entries are read in order, so a repeated meaning keeps the last entry's value. Every element
     * must be an NSDictionary or the cast throws.
     */
    public TemplateData(NSArray thisTemplateData) {

        // loop through and assign values to strings depending on what they are meant to display
        for (int i=1; i<=thisTemplateData.count(); i++) {
            String meaningCheck = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("meaning"));

            // Meanings not matched by any branch are skipped silently.
            if (meaningCheck.equals("title")) {
                title = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("heading")) {
                heading = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("summary")) {
                summary = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("appNo")) {
                appNo = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("conservation_status")) {
                conservationStatusValue = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
                // valueId must parse as an int, or NumberFormatException aborts construction.
                conservationStatusValueId = Integer.parseInt(String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("valueId")));
            } else if (meaningCheck.equals("habitat")) {
                habitat = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("diet")) {
                diet = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("size")) {
                size = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("threats")) {
                threats = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));
            } else if (meaningCheck.equals("details")) {
                details = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("value"));

                // for html flagged text, create a new string to use with map bubbles
                String isHtml = String.valueOf(((NSDictionary) thisTemplateData.objectAtIndex(i-1)).objectForKey("isHtml"));
                // Only the text "true", in any letter case, selects the HTML branch; any other
                // text takes the plain branch.
                if (Boolean.parseBoolean(isHtml)) {
                    detailsIsHtml = true;
                    // fromHtml drops the tags, so the remaining raw breaks are rewritten, e.g.
                    // "a\nb" becomes "a<br/>b".
                    mapDetails = Html.fromHtml(details).toString();
                    mapDetails = mapDetails.replaceAll("\r", "<br/>");
                    mapDetails = mapDetails.replaceAll("\n", "<br/>");
                } else {
                    // Only carriage returns are converted here, and mapDetails then shares this
                    // converted text.
                    details = details.replaceAll("\r", "<br/>");
                    detailsIsHtml = false;
                    mapDetails = details;
                }
            }

        }
    }

    public String getTitle() {
        return title;
    }

    public String getHeading() {
        return heading;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }

    public String getMapDetails() {
        return mapDetails;
    }

    /**
     * False unless the details entry was flagged as HTML.
     */
    public boolean isDetailsIsHtml() {
        return detailsIsHtml;
    }

    public String getAppNo() {
        return appNo;
    }

    public String getConservationStatusValue() {
        return conservationStatusValue;
    }

    /**
     * Returns 0 when the array had no conservation_status entry.
     */
    public int getConservationStatusValueId() {
        return conservationStatusValueId;
    }

    public String getHabitat() {
        return habitat;
    }

    public String getDiet() {
        return diet;
    }

    public String getSize() {
        return size;
    }

    public String getThreats() {
        return threats;
    }
}
