package com.quaritra.compliance.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes single values of the default shared preferences, the file the settings screen
 * writes.
 */
public class AppSharedPreferences {

    private final SharedPreferences preferences;

    public AppSharedPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Null when the key has no value.
     */
    public String getStringPrefs(String key) {
        return preferences.getString(key, null);
    }

    public void setStringPrefs(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * False when the key has no value.
     */
    public boolean getBooleanPrefs(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanPrefs(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
