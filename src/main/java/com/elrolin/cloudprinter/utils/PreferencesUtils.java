/*
 * Each call reads or writes the default SharedPreferences, so any context of the app reaches the
 * same store.
 */
package com.elrolin.cloudprinter.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values in the app's default shared preferences.
 */
public class PreferencesUtils {

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getString(context, key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
