/*
 * Wraps the SharedPreferences from SPUtils behind a lazily created single instance. Reads default
 * to false or the empty string for missing keys. Writes go through apply, so they return before
 * the data reaches disk.
 */
package com.bravatro.eagletotpauth.utils;

import android.content.SharedPreferences;

import com.zhangyf.library.utils.SPUtils;

/**
 * Reads and writes the app's settings in the SharedPreferences that SPUtils holds.
 */
public class SPManager {
    private static SPManager _instance = null;

    private SPManager() {
    }

    public static SPManager getInstance() {
        if (_instance == null) {
            _instance = new SPManager();
        }
        return _instance;
    }

    private SharedPreferences getPreferences() {
        // Fetched on each call rather than cached here.
        return SPUtils.getSharedPreferences();
    }

    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
