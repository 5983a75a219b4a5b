/*
 * Reads and writes string values in a named private SharedPreferences file of the application
 * instance; def is returned when the key is absent.
 */
package com.belrimex.util;

import android.content.Context;

import com.belrimex.application.BaseApplication;

public class PreferencesUtils {

    public static String getStringPreferences(String file, String key, String def) {
        return BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setStringPreferences(String file, String key, String value) {
        // commit writes to disk synchronously on the calling thread; its result is not checked.
        BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
