/*
 * Wraps one private SharedPreferences file, and each getInstance call builds a new wrapper without
 * caching. A missing string reads as "", and a missing boolean reads as null, which lets callers
 * tell "never set" from false. Writes go through apply, so they show in memory at once while the
 * disk write happens later.
 */
package com.belnorex.community.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file.
 */
public class VCSharedPreference {
    private SharedPreferences preferences;

    private VCSharedPreference(Context context, String prefFileName) {
        preferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    public static VCSharedPreference getInstance(Context context, String prefFileName) {
        return new VCSharedPreference(context, prefFileName);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply updates the in-memory map before returning, so a getString right after it already
        // sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public Boolean getBoolean(String key) {
        // Checking contains first makes a missing key return null instead of false; a caller that
        // unboxes the result without checking for null gets a NullPointerException.
        if (!preferences.contains(key)) {
            return null;
        }
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
