/*
 * Holds process-wide state and shared helpers for the Android app. onCreate stores the running
 * Application in a static field so getInstance and getContext can return it, and fills two
 * parallel arrays of conservation-status labels and icons. httpRequest builds a server URL from
 * the deployment base, the app path and the instance number, optionally posts a body, and returns
 * either the response body or a localized error message. GetWorkingInstance and GetAPILevel call
 * it to set the instance number and API level, and a login call through it fills the static cookie
 * string that later calls may send. The remaining methods are string, date, size and icon helpers,
 * plus public lists of items, beacons and per-map results that other classes read and replace.
 */
package com.cyvotro.melbourne_aquarium.globals;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.cyvotro.melbourne_aquarium.R;
import com.cyvotro.melbourne_aquarium.helpers.XMLPropertyListConfiguration;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/*
        Global variables and methods that are used across more than one class.
 */
public class ApplicationGlobals extends Application
{

    public static final String USERNAME = "appuser";
    public static final String PASSWORD = "YOUR_PASSWORD";

    public String DEPLOYMENT_APP_NAME = "cgi-bin/WebObjects/ELockerMA.woa/";
    /**
     * Read once at class load: the "deployment.url" system property if it is set, otherwise the
     * built-in default. It is used both as the URL prefix and as the key for looking up login
     * cookies.
     */
    public static final String DEPLOYMENT_URL = System.getProperty("deployment.url", "https://app-server.example/");
    /**
     * Path segment inserted after the app path for ordinary requests. It stays at 1 until
     * GetWorkingInstance replaces it with the server's answer.
     */
    public static int DEPLOYMENT_INSTANCE_NUM = 1;

    private static final String API_LEVEL = "&v=2.00";
    public static double DEPLOYMENT_API_LEVEL = 2.0; //default in case the API level request fails

    /**
     * Session cookies in "name=value; name=value" form. They are captured once, on the first
     * non-empty login response, and sent only when a caller passes setCookie as true.
     */
    public static String cookies = "";
    public String codeEntered;
    private static ApplicationGlobals instance;
    public Integer[] conservationStatusIconID;
    public String[] conservationStatusText;

    //beacons
    public static double BEACON_IMMEDIATE_DISTANCE = 1.0;
    public static double BEACON_NEAR_DISTANCE = 10.0;
    public static double BEACON_FAR_DISTANCE = 30.0;

    public ArrayList<ElockerItem> eLockerItemsList =  new ArrayList<ElockerItem>();

    public ArrayList<ElockerItem> topicItemsList =  new ArrayList<ElockerItem>();
    public ElockerItem selectedPinboardItem = null;
    public boolean pinboardBeaconOrCode = false;

    public ArrayList<ElockerItem> eLockerItemsListTopic1 = new ArrayList<ElockerItem>();
    public ArrayList<ElockerItem> eLockerItemsListTopic2 = new ArrayList<ElockerItem>();
    public int topic1Id = 5;
    public int topic2Id = 6;
    public String selectedTopicName = "";
    public int selectedTopicID = 0;

    //MAPS
    public int mapId;
    public ArrayList<SiteBeacon> nearMeNowBeaconsList =  new ArrayList<SiteBeacon>();
    public List<SiteBeacon> siteBeaconList;
    public boolean beaconSupportEnabled = false;
    public ArrayList<ElockerItem> map1ItemsList = new ArrayList<ElockerItem>();
    public ArrayList<ElockerItem> map2ItemsList = new ArrayList<ElockerItem>();
    public ArrayList<ElockerItem> map3ItemsList = new ArrayList<ElockerItem>();
    public ArrayList<ElockerItem> map4ItemsList = new ArrayList<ElockerItem>();

    public String activityType = "";
    public String selectedTrailRequest = "";

    @Override
    public void onCreate() {

        // Assigned before anything else, so getInstance and getContext return null only until the
        // platform has run onCreate.
        instance = this;
        super.onCreate();

        //from these strings and drawable have to be sure keep this at the same index for arrays
        conservationStatusText = new String[]{
                getString(R.string.conservation_status_1),
                getString(R.string.conservation_status_2),
                getString(R.string.conservation_status_3),
                getString(R.string.conservation_status_4),
                getString(R.string.conservation_status_5),
                getString(R.string.conservation_status_6),
                getString(R.string.conservation_status_7),
                getString(R.string.conservation_status_8),
                getString(R.string.conservation_status_9)
        };


        // Index i here is the icon for label i in conservationStatusText. Both arrays have nine
        // entries, so a status index from 0 to 8 is valid for either array.
        conservationStatusIconID = new Integer[]{
                R.drawable.ma_conservation_status_ex_3x,
                R.drawable.ma_conservation_status_ew_3x,
                R.drawable.ma_conservation_status_cr_3x,
                R.drawable.ma_conservation_status_en_3x,
                R.drawable.ma_conservation_status_vu_3x,
                R.drawable.ma_conservation_status_nt_3x,
                R.drawable.ma_conservation_status_lc_3x,
                R.drawable.ma_conservation_status_dd_3x,
                R.drawable.ma_conservation_status_un_3x
        };


    }

    public static ApplicationGlobals getInstance() {

        return instance;
    }

    public static Context getContext() {

        return instance;
    }



    /**
     * Returns the response lines joined without separators, or "" for an empty body. On failure it
     * returns a localized message: no network, authentication failed on HTTP 401, another error,
     * or unknown host. Callers can tell these apart only by comparing against those strings.
     */
    public String httpRequest(boolean setCookie, String httpRequest, String httpPostBodyInfo){

        String response = "";
        if(isOnline()){
            try {
                URL url = null;

                // These two requests are addressed to the app path itself. Every other request
                // gets the instance number and the API-version suffix, e.g. "hub?ep=login" with
                // instance 1 becomes base + app path + "1/hub?ep=login&v=2.00".
                if(httpRequest.contentEquals("wo_config.xml") || httpRequest.contentEquals("wa/instanceKey")) {
                    url = new URL(DEPLOYMENT_URL + DEPLOYMENT_APP_NAME + httpRequest);
                }else{
                    url = new URL(DEPLOYMENT_URL + DEPLOYMENT_APP_NAME + DEPLOYMENT_INSTANCE_NUM + "/" + httpRequest + API_LEVEL); //append the API version to the query
                }

                //AUTHENTICATION
                CookieManager cookieManager = new CookieManager();
                // A fresh cookie store is installed as the default on each call. That way the
                // store read after login holds the cookies from this exchange.
                CookieHandler.setDefault(cookieManager);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    if(setCookie) { //pass the session cookie on
                        try {
                            urlConnection.setRequestProperty("Cookie", cookies);
                        } catch (IllegalStateException ex) {
                            // The rethrown IOException lands in the catch (Exception) below, so
                            // the caller gets the status-code-based error message.
                            throw new IOException("Illegal State! Cookies cannot be set on a URLConnection " +
                                    "that is already connected. " +
                                    "Only call setCookies(java.net.URLConnection) " +
                                    "AFTER calling java.net.URLConnection.connect().");
                        }
                    }
                    // A null body skips writing entirely, so only the response is read.
                    if(httpPostBodyInfo != null) {
                        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
                        writer.write(httpPostBodyInfo);
                        writer.flush();
                        writer.close();
                    }

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    reader.close();

                    if(response.contentEquals("")){
                        return response;
                    }else{

                        // The cookie string is filled only once. After the first successful login
                        // it is non-empty, so later login responses leave it unchanged.
                        if(httpRequest.contentEquals("hub?ep=login") && cookies.contentEquals("")){
                            //get the session ID

                            List<HttpCookie> CookiesReceived = cookieManager.getCookieStore().get(new URI(DEPLOYMENT_URL));

                            StringBuffer cookiesSB = new StringBuffer();
                            Iterator<HttpCookie> cookieNames = CookiesReceived.iterator();

                            // Joins the cookies with "; " between them and none after the last,
                            // matching the Cookie header format.
                            while(cookieNames.hasNext()) {  //grab each cookie given from the login response
                                String cookieName = cookieNames.next().toString();
                                cookiesSB.append(cookieName);
                                if(cookieNames.hasNext()) {
                                    cookiesSB.append("; ");
                                }
                            }

                            cookies = cookiesSB.toString();

                        }
                    }
                } catch (Exception e) {

                    // Any failure while sending or reading ends up here. If reading the status
                    // code itself throws an IOException, the outer catch turns the result into the
                    // unknown-host message instead.
                    int responseCode = urlConnection.getResponseCode();
                    urlConnection.getResponseMessage();

                    //401 when trying to login with wrong cred
                    if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                        response = getString(R.string.login_authfailed);
                    }else{
                        response = getString(R.string.login_othererror);
                    }

                    if(e != null) {
                        e.printStackTrace();
                    }

                } finally {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                // Also covers a malformed URL and a failure to open the connection, because
                // MalformedURLException is an IOException.
                e.printStackTrace();
                response = getString(R.string.login_unknownhost);
            }
        }else{
            response = getString(R.string.no_network);
        }

        return response;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network means the device has no default network, so the method reports
        // offline.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void GetWorkingInstance(){

        //GET the instanceKey so we know what path to call
        try {
            // If the response is an error message rather than a number, parseInt throws and the
            // instance falls back to 1. Requests made before this call also use 1.
            DEPLOYMENT_INSTANCE_NUM = Integer.parseInt(httpRequest(false, "wa/instanceKey", null));
        }
        catch (Exception e){
            DEPLOYMENT_INSTANCE_NUM = 1; //default
        }
    }

    /**
     * Posts a plist dictionary that asks for the elocker_version value, and reads the "major" key
     * from the parsed reply. When parsing yields an empty map, DEPLOYMENT_API_LEVEL keeps its
     * previous value, which defaults to 2.0.
     */
    public void GetAPILevel(){

        //GET WEBSERVICE VERSION
        String xmlParams = "<Message><GenericDictionary>\n" +
                "<plist version=\"1.0\">\n" +
                "<dict>\n" +
                "<key>elocker_version</key>\n" +
                "<string>?</string>\n" +
                "</dict>\n" +
                "</plist>\n" +
                "</GenericDictionary></Message>";

        // Goes through the instance-number path with the version suffix, so it depends on
        // GetWorkingInstance having run first to reach the chosen instance.
        String apiLevelRequest = httpRequest(false, "hub?ep=elocker", xmlParams);

        InputStream target = new ByteArrayInputStream(apiLevelRequest.getBytes());
        XMLPropertyListConfiguration apiLevel = new XMLPropertyListConfiguration(target);

        if(!apiLevel.mPlistHashMap.isEmpty()) {
            DEPLOYMENT_API_LEVEL = (Long)apiLevel.mPlistHashMap.get("major");
        }
    }

    public String checkAndTrimExtension(String stringCheck){

        // The input is matched in lower case, so "Photo.JPG" matches an entry written in lower
        // case. Only the text after the last dot is removed, e.g. "a.b.pdf" becomes "a.b".
        String[] fileEndings = getResources().getStringArray(R.array.allExtensions);

            boolean endsWithMatchingType = checkEndsWithInStringArray(stringCheck.toLowerCase(), fileEndings);

        //REMOVE EXTENSION DISPLAYED!
        if(endsWithMatchingType){
            int pos = stringCheck.lastIndexOf(".");
            stringCheck = stringCheck.substring(0, pos);
        }

        return stringCheck;
    }

    /**
     * vDate is milliseconds since the epoch as a decimal string, formatted with a long date and a
     * short time in the device locale. NumberFormatException is an IllegalArgumentException, so
     * non-numeric input returns "".
     */
    public String FormatDateFromLong(String vDate){

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        String dueDateStr = "";

        try{
            Date start = new Date(Long.parseLong(vDate)); //MSEC since January 1, 1970 GMT
            dueDateStr = df.format(start);
        } catch (IllegalArgumentException illegalArgumentException){
            illegalArgumentException.printStackTrace();
        }

        return dueDateStr;
    }

    public void showProgress(final View mProgressView, final boolean show)
    {
        getResources().getInteger(android.R.integer.config_shortAnimTime);
        // GONE also removes the view from layout, whereas INVISIBLE would keep its space.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Below one unit the count is printed as is. Otherwise exp is the whole number of unit steps,
     * e.g. 1536 with si false gives unit 1024, exp 1, prefix "K", and "1.5 KB"; with si true the
     * result is "1.5 kB".
     */
    public String humanReadableByteCount(long bytes, boolean si) {

        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " bytes";

        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";

        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), (pre));

    }


    /**
     * Adding 8, the length of "</plist>", keeps the closing tag in the result. If "<plist>" is
     * absent, indexOf returns -1 and substring throws.
     */
    public String GetRawPListFromXMLResponse(String xmlResponse){
        int startPText = xmlResponse.indexOf("<plist>");
        int endPText = xmlResponse.lastIndexOf("</plist>") + 8;
        String pListText = xmlResponse.substring(startPText, endPText);

        return pListText;

    }
    /**
     * Accepts either a bare "<plist>" opening tag or one carrying version="1.0", and returns the
     * text from that tag through the last "</plist>". One of the two opening forms and the closing
     * tag must be present, or substring throws.
     */
    public String GetWeblocDictFromXMLResponse(String xmlResponse){

        String pListText = "";

        if(xmlResponse.contains("<plist>")){

            int startPText = xmlResponse.indexOf("<plist>");
            int endPText = xmlResponse.lastIndexOf("</plist>") + 8;
             pListText = xmlResponse.substring(startPText, endPText);

        }else{

            int startPText = xmlResponse.indexOf("<plist version=\"1.0\">");
            int endPText = xmlResponse.lastIndexOf("</plist>") + 8;
             pListText = xmlResponse.substring(startPText, endPText);
        }

        return pListText;
    }

    /**
     * The categories are tested in order and the first match wins, so an ending listed in two
     * arrays gets the icon of the earlier one. Web-text and webloc endings share the web icon.
     * getIdentifier yields 0 when no drawable has the given name.
     */
    public int getIconTypeResourceID(String fileName){

        int iconID;
        if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingImage))){

            iconID = getResources().getIdentifier("icon_image", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingWebText))){

            iconID = getResources().getIdentifier("icon_web", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingWebloc))){

            iconID = getResources().getIdentifier("icon_web", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingCompressed))){

            iconID = getResources().getIdentifier("icon_compressed", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingAudio))){

            iconID = getResources().getIdentifier("icon_audio", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingVideo))){

            iconID = getResources().getIdentifier("icon_video", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingDoc))){

            iconID = getResources().getIdentifier("icon_document", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingSpreadsheet))){

            iconID = getResources().getIdentifier("icon_spreadsheet", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(),   getResources().getStringArray(R.array.fileEndingPDF))){

            iconID = getResources().getIdentifier("icon_pdf", "drawable", getPackageName());
        } else if(checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingFavourite))){

            iconID = getResources().getIdentifier("ma_icon_favourite_3x", "drawable", getPackageName());
        } else{
            iconID = getResources().getIdentifier("icon_unknown", "drawable", getPackageName());
        }

        return iconID;
    }

    /**
     * The match is case-sensitive, so callers lower-case the name first. An empty array returns
     * false.
     */
    public boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings){
        boolean endsWithMatchingType = false;
        for(String aEnd : fileEndings){
            if(checkItsEnd.endsWith(aEnd)){
                endsWithMatchingType = true;
                break;
            }
        }

        return endsWithMatchingType;
    }

    /**
     * Saves the current item list into the slot for mapId only while that slot is empty, so the
     * first result for each map is kept. A mapId outside 1 to 4 does nothing.
     */
    public void saveCurrentMapResponse(){

        switch (mapId){
            case 1:
            {
                if(eLockerItemsList != null && map1ItemsList.isEmpty()){
                    // This stores a reference to the same list object, not a copy. Later changes
                    // made through eLockerItemsList also show in the saved slot until
                    // eLockerItemsList is reassigned.
                    map1ItemsList = eLockerItemsList;
                }
                break;
            }

            case 2:
            {
                if(eLockerItemsList != null && map2ItemsList.isEmpty()){
                    map2ItemsList = eLockerItemsList;
                }
                break;
            }

            case 3:
            {
                if(eLockerItemsList != null && map3ItemsList.isEmpty()){
                    map3ItemsList = eLockerItemsList;
                }
                break;
            }

            case 4:
            {
                if(eLockerItemsList != null && map4ItemsList.isEmpty()){
                    map4ItemsList = eLockerItemsList;
                }
                break;
            }

        }
    }
}
