package tv.athena.util

import android.content.Context
import java.io.File

/** Where the framework keeps its files: the app's external files folder, else its internal one. */
object StorageUtils {
    @JvmStatic
    fun getStorageDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir

    @JvmStatic
    fun filePath(context: Context?): File? = context?.let { getStorageDir(it) }
}
