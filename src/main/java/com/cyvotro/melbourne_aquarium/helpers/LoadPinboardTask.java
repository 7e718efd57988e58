/*
 * Builds a plist-style XML request for one of several pinboard request types, posts it to the
 * eLocker hub endpoint on a background thread, and parses the returned plist into ElockerItem
 * lists on the shared ApplicationGlobals. The request body takes its values from the SiteBeacon
 * passed in and from fields on the globals object, such as the trail, topic id, entered code and
 * map id. The "topic" type fills topicItemsList, every other type fills eLockerItemsList, and
 * pinboardBeaconOrCode records which list was filled. When the work finishes, the listener gets
 * the raw response and the request type on the UI thread and reads the parsed items from the
 * globals.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListParser;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Each instance runs once as an AsyncTask; doInBackground takes no parameters and reads all its
 * input from the fields set in the constructor.
 */
public class LoadPinboardTask extends AsyncTask<Void, Void, String> {
  private static final String TAG = "LoadPinboardTask";
  /**
   * Static, so the globals object passed to the most recent constructor is the one every instance
   * uses when it runs.
   */
  private static ApplicationGlobals appglobals;

  /**
   * Chooses both the request body and where results are stored; it is compared with contentEquals
   * against values such as "beacon", "code_next", "topic", "map_topic" and "map".
   */
  private String requestType;
  /**
   * Read only for "beacon" and "collection_beacon" requests, which dereference it, and attached to
   * each parsed item only for "beacon".
   */
  private SiteBeacon beacon;
  private LoadPinboardListener listener;

  /**
   * Sent as lookupPosition by the code_this, code_previous and code_next requests respectively.
   */
  public final static int CODE_LOOKUP_POSITION_THIS = 0;
  public final static int CODE_LOOKUP_POSITION_PREVIOUS = 1;
  public final static int CODE_LOOKUP_POSITION_NEXT = 2;
  /**
   * Fixed topicId sent with every code lookup, whereas topic and menu requests send
   * appglobals.selectedTopicID.
   */
  private final static int CODE_TOPIC_ID = 1;

  public LoadPinboardTask(String _requestType, SiteBeacon _beacon, LoadPinboardListener listener, ApplicationGlobals _appglobals) {
    this.requestType = _requestType;
    this.beacon = _beacon;
    appglobals = _appglobals;
    this.listener = listener;

    // clear previous selected item
    appglobals.selectedPinboardItem = null;
  }

  // escape user entered text before placing it in the request XML
  private static String escapeXml(Object value) {
    // String.valueOf turns a null code into the text "null" before encoding, so htmlEncode never
    // receives null.
    return TextUtils.htmlEncode(String.valueOf(value));
  }

  @Override
  protected String doInBackground(Void... params) {
    // xmlParams starts empty, so a requestType that matches no branch below still posts a request,
    // with an empty body.
    String response, xmlParams = "";

    // Both beacon types send the same body, built from the beacon's major id, minor id, type id
    // and uuid, so beacon must be non-null here.
    if (requestType.contentEquals("beacon") || requestType.contentEquals("collection_beacon")) {
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>areaMajorId</key>\n" +
              "<integer>" + beacon.getMajorId() + "</integer>\n" +
              "<key>areaMinorId</key>\n" +
              "<integer>" + beacon.getMinorId() + "</integer>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>typeId</key>\n" +
              "<integer>" + beacon.getTypeId() + "</integer>\n" +
              "<key>uuid</key>\n" +
              "<string>" + beacon.getUuid() + "</string>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }
    else if (requestType.contentEquals("code_this")) {
      // The three code branches differ only in lookupPosition; the entered code goes through
      // escapeXml, so characters such as < or & cannot break the surrounding XML.
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>topicId</key>\n" +
              "<integer>"+ CODE_TOPIC_ID + "</integer>\n" +
              "<key>lookupPosition</key>\n" +
              "<integer>"+ CODE_LOOKUP_POSITION_THIS + "</integer>\n" +
              "<key>filterId1</key>\n" +
              "<string>" + escapeXml(appglobals.codeEntered) + "</string>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }
    else if (requestType.contentEquals("code_previous")) {
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>topicId</key>\n" +
              "<integer>"+ CODE_TOPIC_ID + "</integer>\n" +
              "<key>lookupPosition</key>\n" +
              "<integer>"+ CODE_LOOKUP_POSITION_PREVIOUS +"</integer>\n" +
              "<key>filterId1</key>\n" +
              "<string>" + escapeXml(appglobals.codeEntered) + "</string>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }
    else if (requestType.contentEquals("code_next")) {
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>topicId</key>\n" +
              "<integer>"+ CODE_TOPIC_ID + "</integer>\n" +
              "<key>lookupPosition</key>\n" +
              "<integer>"+ CODE_LOOKUP_POSITION_NEXT + "</integer>\n" +
              "<key>filterId1</key>\n" +
              "<string>" + escapeXml(appglobals.codeEntered) + "</string>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }
    else if (requestType.contentEquals("topic") || requestType.contentEquals("collection_topic")) {
      // "topic" and "collection_topic" send the same body, with selectedTopicID as an integer
      // topicId, but their results are stored in different lists below.
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>topicId</key>\n" +
              "<integer>" + appglobals.selectedTopicID + "</integer>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }
    else if (requestType.contentEquals("map_topic")) {
      // map_topic sends selectedTopicID under locationId, as a string rather than an integer.
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>locationId</key>\n" +
              "<string>" + appglobals.selectedTopicID + "</string>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }
    else if (requestType.contentEquals("menu")) {
      // Same body as the topic branch.
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>topicId</key>\n" +
              "<integer>"+appglobals.selectedTopicID+"</integer>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }
    else if (requestType.contentEquals("map")) {
      // Map requests identify the map by mapId and add two flags set to the string true.
      xmlParams = "<Message>" +
              "<GenericDictionary>\n" +
              "<plist version=\"1.0\">\n" +
              "<dict>\n" +
              "<key>request_code</key>\n" +
              "<string>pinned</string>\n" +
              "<key>mapId</key>\n" +
              "<string>"+appglobals.mapId+"</string>\n" +
              "<key>sel_trail</key>\n" +
              "<string>" + appglobals.selectedTrailRequest + "</string>\n" +
              "<key>previewItemOnly</key>\n" +
              "<string>true</string>\n" +
              "<key>simpleDataEnabled</key>\n" +
              "<string>true</string>\n" +
              "</dict>\n" +
              "</plist>\n" +
              "</GenericDictionary></Message>";
    }

    // do request and get PList content
    response = appglobals.httpRequest(true, "hub/?ep=elocker", xmlParams);

    // Parsing happens only when the response contains an exact <plist> tag; otherwise the lists on
    // appglobals keep their earlier contents and only the raw response reaches the listener.
    if (response.contains("<plist>")) {
      // get the raw plist from the response
      String plist = appglobals.GetRawPListFromXMLResponse(response);
      // parse the results and save to appglobals struct
      ByteArrayInputStream plistIS = new ByteArrayInputStream(plist.getBytes());

      try {
              // A root that is not a dictionary, or an "objects" entry that is missing or not an
              // array, throws a ClassCastException or NullPointerException, which the catch below
              // handles.
              NSDictionary rootDict = (NSDictionary) XMLPropertyListParser.parse(plistIS);
        // for topic based loads store eLocker items in topic array
        if (requestType.contentEquals("topic")) {
          // Only the exact "topic" type takes this branch; "collection_topic" is stored in
          // eLockerItemsList.
          appglobals.pinboardBeaconOrCode = false;

          NSArray topicItemsList = (NSArray) rootDict.objectForKey("objects");

          // A new list replaces the old one, so a successful load never appends to earlier
          // results.
          appglobals.topicItemsList = new ArrayList<ElockerItem>();
          // add to the collection items list
          for (int i = 1; i <= topicItemsList.count(); i++) {
            // i runs from 1 to count and reads index i-1; with 3 objects it reads indices 0, 1 and
            // 2. Each entry must be a dictionary or the cast throws.
            NSDictionary thisElockerItemDictionary = (NSDictionary) topicItemsList.objectAtIndex(i-1);
            ElockerItem thisElockerItemObject = new ElockerItem(thisElockerItemDictionary);
            // Each item is tagged with the topic id that was requested.
            thisElockerItemObject.setParentTopicId(appglobals.selectedTopicID);
            appglobals.topicItemsList.add(thisElockerItemObject);
          }
        }
        // for beacon and code based loads store eLocker items in their own array
        else {
          // Set for every type other than "topic", including map, map_topic, menu and the
          // collection types, not only for beacon and code loads.
          appglobals.pinboardBeaconOrCode = true;

          NSArray eLockerItemsList = (NSArray) rootDict.objectForKey("objects");

          appglobals.eLockerItemsList = new ArrayList<ElockerItem>();
          //add to the collection items list
          for (int i = 1; i <= eLockerItemsList.count(); i++) {
            NSDictionary thisElockerItemDictionary = (NSDictionary) eLockerItemsList.objectAtIndex(i-1);
            ElockerItem thisElockerItemObject = new ElockerItem(thisElockerItemDictionary);

            // also set the locationID if it's a map topic list
            if (requestType.contentEquals("map_topic")) {
              // map_topic items get the location flag and the requested topic id as their parent.
              thisElockerItemObject.setLocationId(true);
              thisElockerItemObject.setParentTopicId(appglobals.selectedTopicID);
            }
            // or set their myBeacon if from a beacon - not from code
            else if (requestType.contentEquals("beacon")) {
              // Only "beacon" attaches the source beacon here; "collection_beacon" items are not
              // given it.
              thisElockerItemObject.myBeacon = beacon;
            }

            appglobals.eLockerItemsList.add(thisElockerItemObject);
          }
        }

        // for map requests save the current map response
        if (requestType.contentEquals("map")) {
          // Runs only after the items are stored without error, because an exception skips it.
          appglobals.saveCurrentMapResponse();
        }
      } catch (Exception ex) {
        // After any parse failure both lists are null and the flag is false, so listeners must
        // handle null lists even though the response is still returned.
        appglobals.eLockerItemsList = null;
        appglobals.topicItemsList = null;
        appglobals.pinboardBeaconOrCode = false;

        Log.d(TAG, ex.toString());
      }
    }

    // The raw response is returned whether or not parsing succeeded.
    return response;
  }

  @Override
  protected void onPostExecute(String response) {
    // Runs on the UI thread after doInBackground and passes the same requestType back, so one
    // listener can tell apart the loads it started.
    listener.loadPinboardTaskComplete(response, requestType);
  }



  /**
   * The listener receives only the response and request type; the parsed items are read from
   * ApplicationGlobals.
   */
  public interface LoadPinboardListener {
    void loadPinboardTaskComplete(String response, String _requestType);
  }

  /**
   * Used to start a load by request type, with the beacon that the beacon request types need.
   */
  public interface LoadPinboardInterface {
   void loadPinboard(String _requestType, SiteBeacon _beacon);
  }
}
