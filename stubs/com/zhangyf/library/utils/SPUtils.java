/*
 * Small replacement written for this project: the original com.zhangyf.library
 * is not served by any package registry. Holds the app's default SharedPreferences.
 */
package com.zhangyf.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtils {

    private static SharedPreferences sharedPreferences;

    private SPUtils() {
    }

    /** Keeps the default-mode preferences (package name + "_preferences"). */
    public static void init(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** The preferences set by {@link #init(Context)}, or null before init. */
    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
