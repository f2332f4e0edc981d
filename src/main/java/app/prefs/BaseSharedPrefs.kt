package app.prefs

import android.content.SharedPreferences

/** Typed reads and writes on one preferences file. */
open class BaseSharedPrefs(private val preferences: SharedPreferences) {
    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
