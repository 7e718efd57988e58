/*
 * Wraps reads, writes and removals of typed values in the app's default SharedPreferences file.
 * Every method fetches that file afresh from the stored application context, so instances cache no
 * values and several instances see the same data. Writes go through an editor that is committed
 * synchronously and then also applied.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;

public class SharedPrefHelpers {

    /**
     * Key whose entry removeTrailDetails deletes.
     */
    public final String SHARED_PREF_TRAIL_REQUEST = "selectedTrailRequest";

    protected Context context;
    protected ApplicationGlobals appglobals;

    public SharedPrefHelpers(Context _context, ApplicationGlobals _appglobals) {
        // The application context is kept instead of the given one, so a helper made from an
        // Activity does not hold that Activity alive.
        context = _context.getApplicationContext();
        appglobals = _appglobals;
    }

    public void saveStringToSharedPrefs(String prefName, String prefValue) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(prefName, prefValue);
        // commit blocks the calling thread until the value is written, so callers on the main
        // thread wait for disk I/O.
        editor.commit();
        editor.apply();
    }

    public String getStringFromSharedPrefs(String prefName, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns defaultValue when the key is missing; getString throws ClassCastException if the
        // key holds a non-String value.
        String restoredString = prefs.getString(prefName, defaultValue);
        return restoredString;
    }

    public void saveIntToSharedPrefs(String prefName, int prefValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(prefName, prefValue);
        editor.commit();
        editor.apply();
    }

    /**
     * Absent keys return defaultValue: getIntFromSharedPrefs("x", -1) gives -1 until
     * saveIntToSharedPrefs("x", 5) has run, then 5.
     */
    public int getIntFromSharedPrefs(String prefName, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int restoredInt = prefs.getInt(prefName, defaultValue);
        return restoredInt;
    }

    /**
     * Reports presence only, whatever the stored type, which tells a stored value equal to the
     * default apart from a missing key.
     */
    public Boolean checkIfKeyExistsInPrefs(String prefName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean exists = prefs.contains(prefName);
        return exists;
    }

    public void removeKeyFromPrefs(String prefName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(prefName);
        editor.commit();
        editor.apply();
    }

    /**
     * putBoolean takes a primitive, so a null prefValue throws NullPointerException on unboxing.
     */
    public void saveBooleanToSharedPrefs(String prefName, Boolean prefValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(prefName, prefValue);
        editor.commit();
        editor.apply();
    }

    public Boolean getBooleanFromSharedPrefs(String prefName, Boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null defaultValue likewise throws when unboxed for getBoolean; the primitive result is
        // boxed back into a Boolean.
        Boolean restoredBoolean = prefs.getBoolean(prefName, defaultValue);
        return restoredBoolean;
    }


    /**
     * Same effect as removeKeyFromPrefs with the trail-request key.
     */
    public void removeTrailDetails() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(SHARED_PREF_TRAIL_REQUEST);
        editor.commit();
        editor.apply();
    }
}
