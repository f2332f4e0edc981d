package app.cache

import android.content.Context
import java.io.File

object CacheDirHelper {
    /**
     * The folder [name] in the app's cache (the external one when [external] and there is one),
     * made if missing.
     */
    @JvmStatic
    fun getCacheFile(context: Context, external: Boolean, name: String): File {
        val base = (if (external) context.externalCacheDir else null) ?: context.cacheDir
        return File(base, name).apply { mkdirs() }
    }
}
