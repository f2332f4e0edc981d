package com.dralavo.commonutil.util

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import com.dralavo.commonutil.system.RuntimeContext

/** The app's default preferences; a key is a string or a string resource. */
object PrefsUtil {
    private fun prefs(): SharedPreferences {
        val context = RuntimeContext.getContext()
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    private fun key(@StringRes res: Int) = RuntimeContext.getContext().getString(res)

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, def: String = ""): String = prefs().getString(key, def) ?: def

    @JvmStatic
    @JvmOverloads
    fun getString(@StringRes key: Int, def: String = ""): String = getString(key(key), def)

    @JvmStatic
    fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()

    @JvmStatic
    fun putString(@StringRes key: Int, value: String?) = putString(key(key), value)

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = prefs().getBoolean(key, def)

    @JvmStatic
    fun getBoolean(@StringRes key: Int, def: Boolean): Boolean = getBoolean(key(key), def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    @JvmStatic
    fun putBoolean(@StringRes key: Int, value: Boolean) = putBoolean(key(key), value)

    @JvmStatic
    fun contains(key: String): Boolean = prefs().contains(key)

    @JvmStatic
    fun contains(@StringRes key: Int): Boolean = contains(key(key))
}
