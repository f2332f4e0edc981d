/*
 * Keeps one lazily built wrapper over the app context's private "CommonPref" SharedPreferences and
 * reads and writes booleans and strings there. Writes use apply, so they reach memory at once and
 * disk later.
 */
package com.yy.mobile.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.BasicConfig;

/** The app-wide switches of the YY base library, kept in the "CommonPref" preferences. */
public final class CommonPref {

    private static volatile CommonPref instance;
    private final SharedPreferences prefs;

    private CommonPref(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static CommonPref instance() {
        // Double-checked locking: the volatile field and the second check under the class lock let
        // only one instance be built when threads race the first call. BasicConfig must already
        // hold the app context by then.
        if (instance == null) {
            synchronized (CommonPref.class) {
                if (instance == null) {
                    instance = new CommonPref(BasicConfig.getInstance().getAppContext()
                            .getSharedPreferences("CommonPref", Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
