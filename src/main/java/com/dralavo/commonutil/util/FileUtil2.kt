package com.dralavo.commonutil.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import java.io.IOException

/** File copies (from files and from assets), deletes and the media-scan request. */
object FileUtil2 {
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(source: File, target: File) {
        target.parentFile?.mkdirs()
        source.inputStream().use { input -> target.outputStream().use { input.copyTo(it) } }
    }

    @JvmStatic
    fun delete(file: File?): Boolean = file != null && file.delete()

    @JvmStatic
    fun deleteFile(file: File?): Boolean = delete(file)

    @JvmStatic
    fun deleteFile(path: String?): Boolean = path != null && delete(File(path))

    /** Deletes what is inside the directory, and the directory too when deleteSelf. */
    @JvmStatic
    fun deleteDir(path: String?, deleteSelf: Boolean): Boolean {
        val dir = File(path ?: return false)
        dir.listFiles()?.forEach { it.deleteRecursively() }
        return !deleteSelf || dir.delete()
    }

    /** Makes the parent directories of a file path. */
    @JvmStatic
    fun ensureDirectory(filePath: String?): Boolean {
        val parent = File(filePath ?: return false).parentFile ?: return false
        return parent.isDirectory || parent.mkdirs()
    }

    /** Copies an asset file to a file path. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyAssetFile(context: Context, assetName: String, targetPath: String) {
        val target = File(targetPath)
        target.parentFile?.mkdirs()
        context.assets.open(assetName).use { input -> target.outputStream().use { input.copyTo(it) } }
    }

    /** Copies an asset file, or an asset directory with its content, to a path. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyAssetTo(context: Context, assetPath: String, targetPath: String) {
        val children = context.assets.list(assetPath)
        if (children.isNullOrEmpty()) {
            copyAssetFile(context, assetPath, targetPath)
        } else {
            File(targetPath).mkdirs()
            children.forEach { copyAssetTo(context, "$assetPath/$it", File(targetPath, it).path) }
        }
    }

    @JvmStatic
    fun notifyMediaScan(context: Context, file: File) {
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }
}
