/*
 * Wraps the app's default SharedPreferences and a folder tree on external storage used for offline
 * content. Every preference method reopens the default preferences from the application context
 * stored at construction, so each getter reads what its matching saver wrote under the same key.
 * Storage folders are built under one fixed root, and getPublicDataFolder returns null with a
 * toast when external storage is not mounted, so callers such as disableMediaScan and
 * versionCheckAndTidy check for null. versionCheckAndTidy compares the stored previous version
 * with the installed one and, when Version.compareTo reports -1, deletes the favourites folder and
 * records the new version.
 */
package com.cyvotro.melbourne_aquarium.offline_helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.R;
import com.cyvotro.melbourne_aquarium.item_models.CaptureObject;

import java.io.File;
import java.io.IOException;

public class OfflineHelpers {

    public static final String SHARED_PREF_TRAIL = "selectedTrail";
    public static final String SHARED_PREF_TRAIL_REQUEST = "selectedTrailRequest";
    public static final String SHARED_PREF_OFFLINE = "offlineMode";
    public static final String SHARED_PREF_DOWNLOAD_REQUEST_LIST = "downloadRequestList";
    public static final String SHARED_PREF_PREVIOUS_INTSALLED_VERSION = "previousInstalledVersion";
    public static final String SHARED_PREF_LANGUAGE = "selectedLanguage";

        protected Context context;
        public static final String DIRECTORY = "SeaLifeMelb";
        public static final String TOPIC_ELOCKER_OBJECTS_DIRECTORY = "/TopicObjects/";
        public static final String BEACON_RESPONSE_OBJECTS_DIRECTORY = "/BeaconObjects/";
        public static final String DOWNLOAD_IN_PROGRESS_PREF = "downloadInProgress";


        public OfflineHelpers(Context context) {
            // Holds the application context rather than the one passed in, so this helper does not
            // keep the caller, such as an Activity, reachable.
            this.context = context.getApplicationContext();
        }

        public void saveStringToSharedPrefs(String prefName, String prefValue){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(prefName, prefValue);
            // commit writes the change to disk synchronously on the calling thread before
            // returning.
            editor.commit();
            editor.apply();
        }

        public String getStringFromSharedPrefs(String prefName, String defaultValue){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns defaultValue when the key is absent; SharedPreferences throws
            // ClassCastException if the key was stored with another type.
            String restoredString = sharedPref.getString(prefName, defaultValue);
            return restoredString;
        }

        public void saveIntToSharedPrefs(String prefName, int prefValue){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(prefName, prefValue);
            editor.commit();
            editor.apply();
        }

        public int getIntFromSharedPrefs(String prefName, int defaultValue){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            int restoredInt = sharedPref.getInt(prefName, defaultValue);
            return restoredInt;
        }

        public Boolean checkIfKeyExistsInPrefs(String prefName){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // True for any stored type under this key, not just strings.
            Boolean exists = sharedPref.contains(prefName);
            return exists;
        }

    public void removeKeyFromPrefs(String prefName){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(prefName);
        // Only commit is used here, so the removal is written synchronously.
        editor.commit();
    }

        public void saveBooleanToSharedPrefs(String prefName, Boolean prefValue){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(prefName, prefValue);
            editor.commit();
            editor.apply();
        }

        public Boolean getBooleanFromSharedPrefs(String prefName, Boolean defaultValue){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // defaultValue is unboxed for getBoolean, so a null default throws
            // NullPointerException.
            Boolean restoredBoolean = sharedPref.getBoolean(prefName, defaultValue);
            return restoredBoolean;
        }

        public File getTopicObjectStorageDir(){
            // Can return null when external storage is not mounted, since getPublicDataFolder
            // does.
            File topicObjectStorageDir = getPublicDataFolder(context, TOPIC_ELOCKER_OBJECTS_DIRECTORY);
            return topicObjectStorageDir;
        }

        public File getBeaconResponseStorageDir(){
            File beaconResponseStorageDir = getPublicDataFolder(context, BEACON_RESPONSE_OBJECTS_DIRECTORY);
            return beaconResponseStorageDir;
        }

        public File getPublicDataFolder(Context context, String fileFolder) {
            File dataDir = null;
            // Create the folder if it does not exist; returns null when external storage is unavailable.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The folder argument is appended to the root, so "/TopicObjects/" gives <external
                // storage>/SeaLifeMelb/TopicObjects/ and "" gives the root itself.
                dataDir = new File(Environment.getExternalStorageDirectory(), DIRECTORY + fileFolder);
                if (!dataDir.isDirectory()) {
                    dataDir.mkdirs();
                }
            } else {
                Toast.makeText(context, R.string.no_external_storage, Toast.LENGTH_LONG).show();
            }
            return dataDir;
        }

        public boolean checkPublicDataFolderExists(Context context, String fileFolder){
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dataDir = new File(Environment.getExternalStorageDirectory(), DIRECTORY + fileFolder);
                // exists() is also true if a plain file has this path; unlike getPublicDataFolder,
                // this never creates anything or shows a toast.
                return dataDir.exists();
            } else {
                return false;
            }
        }

        public void disableMediaScan(Context context) throws IOException {
        // The marker is checked at the root folder, so an existing .nomedia skips all work,
        // including creating the folder.
        File saveDir = new File(Environment.getExternalStorageDirectory(), DIRECTORY + "/.nomedia");
            if(! saveDir.exists()) {
                // An empty folder name resolves to the root folder, creating it if needed.
                File dir = getPublicDataFolder(context, "");
                if (dir == null) {
                    return;
                }

                File nomedia = new File(dir.getAbsolutePath() + "/.nomedia");
                // createNewFile returns false without error if the file already exists and throws
                // IOException if it cannot be created.
                nomedia.createNewFile();
            }
        }

        public void deleteRecursive(File fileOrDirectory) {
            // Children are deleted first, depth-first, because File.delete cannot remove a
            // directory that is not empty.
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                // listFiles returns null on an I/O error, in which case only the delete below is
                // tried.
                if (children != null)
                    for (File child : children)
                        deleteRecursive(child);
            }

            fileOrDirectory.delete();
        }

        public void versionCheckAndTidy(Context context){
            String currentVersionNumber = "0";
            try {
                // If the package lookup fails, "0" stays as the current version.
                currentVersionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // On first run the stored key is absent, so the previous version defaults to "0".
            Version previousVersion = new Version(getStringFromSharedPrefs(OfflineHelpers.SHARED_PREF_PREVIOUS_INTSALLED_VERSION, "0"));
            Version currentVersion = new Version(currentVersionNumber);
            int versionComparison = previousVersion.compareTo(currentVersion);
            // Only a result of exactly -1 triggers the tidy; 0 or any other value leaves the
            // favourites folder and the stored version unchanged.
            if(versionComparison == -1){
                File favouritesDir = getPublicDataFolder(context, CaptureObject.FAVOURITES_DIRECTORY);
                if (favouritesDir != null) {
                    deleteRecursive(favouritesDir);
                }
                // The new version is stored even when the favourites folder was null, so the tidy
                // runs once per version change.
                saveStringToSharedPrefs(SHARED_PREF_PREVIOUS_INTSALLED_VERSION, currentVersionNumber);
            }
        }
    }
