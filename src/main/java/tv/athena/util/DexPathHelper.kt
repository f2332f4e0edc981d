package tv.athena.util

import android.content.Context

/** The preference key that marks this app version's secondary dex files as loaded. */
object DexPathHelper {
    @JvmStatic
    fun getDexFile(context: Context): String =
        "dex_loaded_" + VersionUtil.getLocalVersion(context).code
}
