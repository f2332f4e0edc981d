/*
 * Reads the installed package's version name and code without throwing.
 */
package tv.athena.util

import android.content.Context

/** The app's version from the package manager. */
object VersionUtil {
    class Version(private val name: String, val code: Long) {
        fun getVersionName(): String = name

        /**
         * The context is ignored, so both overloads give the same name.
         */
        fun getVersionName(context: Context?): String = name
    }

    @JvmStatic
    fun getLocalVersion(context: Context): Version = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        Version(info.versionName ?: "", info.versionCode.toLong())
    } catch (e: Exception) {
        // Any failure gives an empty name and code 0.
        Version("", 0)
    }
}
