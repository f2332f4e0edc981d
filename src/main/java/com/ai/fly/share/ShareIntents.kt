/*
 * Builds ACTION_SEND intents whose stream is a FileProvider content URI under the
 * "<package>.fileprovider" authority, and grants the receiver read permission. send targets one
 * package, or the chooser when no package is given. shareToApps always opens the chooser, with the
 * installed listed apps offered first. Both return false when starting the activity throws, for
 * example when the target app is absent.
 */
package com.ai.fly.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.dralavo.commonutil.util.ActivityUtils
import java.io.File
import java.net.URLConnection

/** The share intent of a video file, for one app (or the chooser when pkg is null). */
internal object ShareIntents {
    /**
     * getUriForFile throws if the file lies outside the paths that the provider is configured for,
     * so it is called before any try block.
     */
    fun videoUri(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

    fun send(activity: Activity, path: String, pkg: String?, text: String? = null): Boolean {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = URLConnection.guessContentTypeFromName(path) ?: "video/*"
            putExtra(Intent.EXTRA_STREAM, videoUri(activity, File(path)))
            text?.let { putExtra(Intent.EXTRA_TEXT, it) }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            pkg?.let { setPackage(it) }
        }
        return try {
            // With a package, the intent goes straight to that app; without one, a chooser wraps
            // it.
            activity.startActivity(if (pkg == null) Intent.createChooser(intent, null) else intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** The chooser of a file's share, offering first the listed apps that are installed (all apps when none is). */
    fun shareToApps(activity: Activity, path: String?, packages: List<String>): Boolean {
        // A null path, or one that is not an existing regular file, returns false before any
        // intent is built.
        val file = path?.let { File(it) }?.takeIf { it.isFile } ?: return false
        val send = Intent(Intent.ACTION_SEND).apply {
            type = URLConnection.guessContentTypeFromName(file.name) ?: "*/*"
            putExtra(Intent.EXTRA_STREAM, videoUri(activity, file))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Each installed package gets its own copy of the intent, so calling setPackage on a copy
        // leaves send untouched for the chooser.
        val targets = packages.filter { ActivityUtils.isPackageInstalled(it, 0) }.map { Intent(send).setPackage(it) }
        val chooser = Intent.createChooser(send, null)
        if (targets.isNotEmpty()) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toTypedArray())
        return try {
            activity.startActivity(chooser)
            true
        } catch (e: Exception) {
            false
        }
    }
}
