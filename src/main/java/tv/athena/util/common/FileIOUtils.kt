package tv.athena.util.common

import java.io.File

object FileIOUtils {
    /** The file's text (UTF-8), or null when it can't be read. */
    @JvmStatic
    fun readFileToString(path: String?): String? = try {
        if (path.isNullOrEmpty()) null else File(path).readText()
    } catch (e: Exception) {
        null
    }
}
