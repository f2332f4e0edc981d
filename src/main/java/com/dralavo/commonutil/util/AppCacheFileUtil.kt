package com.dralavo.commonutil.util

import java.io.File
import com.dralavo.commonutil.system.RuntimeContext

/** Named directories under the app's cache (external when there is one), made on demand. */
object AppCacheFileUtil {
    @JvmStatic
    fun getCacheDir(name: String): File? {
        val context = RuntimeContext.getContext()
        val dir = File(context.externalCacheDir ?: context.cacheDir ?: return null, name)
        return if (dir.isDirectory || dir.mkdirs()) dir else null
    }

    @JvmStatic
    fun getDir(name: String): File = getCacheDir(name) ?: File(RuntimeContext.getContext().cacheDir, name)
}
