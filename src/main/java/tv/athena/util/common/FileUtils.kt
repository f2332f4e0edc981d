/*
 * Null-tolerant file checks, deletion and copying, each reporting its result as a Boolean.
 */
package tv.athena.util.common

import java.io.File

object FileUtils {
    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun isFileExist(path: String?): Boolean = isFileExists(path)

    @JvmStatic
    fun exists(path: String?): Boolean = isFileExists(path)

    /** Deletes a file, or a folder with all it holds. */
    @JvmStatic
    fun delete(file: File?): Boolean = file != null && (!file.exists() || file.deleteRecursively())

    /**
     * A null or empty path gives false, and a path to nothing gives true.
     */
    @JvmStatic
    fun delete(path: String?): Boolean = !path.isNullOrEmpty() && delete(File(path))

    @JvmStatic
    fun deleteFile(path: String?): Boolean = delete(path)

    @JvmStatic
    fun copyFile(src: File, dest: File): Boolean = try {
        // Creates missing parent folders first, and overwrite replaces an existing dest.
        dest.parentFile?.mkdirs()
        src.copyTo(dest, overwrite = true)
        true
    } catch (e: Exception) {
        // Any failure, including a missing src, gives false instead of throwing.
        false
    }
}
