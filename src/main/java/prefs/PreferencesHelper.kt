/*
 * Opens the app's default preferences file, named after the package plus "_preferences", in
 * private mode.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's default preferences file. */
object PreferencesHelper {
    @JvmStatic
    fun getPreferences(context: Context?): SharedPreferences {
        // Falls back to the given context when it has no application context; a null context
        // throws IllegalArgumentException.
        val ctx = context?.applicationContext ?: context ?: throw IllegalArgumentException("no context")
        return ctx.getSharedPreferences(ctx.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getInstance(context: Context?): SharedPreferences = getPreferences(context)
}
