/*
 * Static helpers over a single SharedPreferences file named "Preferences", opened in private mode
 * the first time any method needs it. Every getter returns the caller's default when the key is
 * absent. Every setter writes one key through its own editor and apply(), which updates the
 * in-memory values at once and writes to disk in the background. Because getPrefs calls
 * Application.getInstance(), the application object must already exist before the first call.
 */
package com.sysator.android.common;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sysator.android.Application;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {

    private static SharedPreferences prefs;

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static Set<String> getStringSet(String key) {
        // Returns a new empty set when the key is absent, so callers such as BillingManager never
        // receive null for a missing key.
        return getPrefs().getStringSet(key, new HashSet<String>());
    }

    /**
     * Pass a new set, not the one from getStringSet, or the change may not persist.
     */
    public static void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putStringSet(key, value);
        edit.apply();
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = Application.getInstance().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
        }
        return prefs;
    }


}
