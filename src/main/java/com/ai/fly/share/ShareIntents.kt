package com.ai.fly.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** The share intent of a video file, for one app (or the chooser when pkg is null). */
internal object ShareIntents {
    fun videoUri(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

    fun send(activity: Activity, path: String, pkg: String?, text: String? = null): Boolean {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, videoUri(activity, File(path)))
            text?.let { putExtra(Intent.EXTRA_TEXT, it) }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            pkg?.let { setPackage(it) }
        }
        return try {
            activity.startActivity(if (pkg == null) Intent.createChooser(intent, null) else intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
