/*
 * Finds every activity that accepts a video send, removes the excluded packages and the app
 * itself, and opens a chooser limited to those package-bound intents. When none are left, it falls
 * back to the plain chooser of ShareIntents.send.
 */
package com.ai.fly.share

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import java.io.File

/** Offers a video to the apps that take videos, but the ones with their own share button. */
object ShareOtherApps {
    fun share(activity: Activity, filePath: String, excludedPackages: List<String>): Boolean {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, ShareIntents.videoUri(activity, File(filePath)))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // distinct keeps one intent per package when an app has several matching activities.
        val targets = activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .map { it.activityInfo.packageName }
            .filter { it !in excludedPackages && it != activity.packageName }
            .distinct()
            .map { Intent(intent).setPackage(it) }
        if (targets.isEmpty()) return ShareIntents.send(activity, filePath, null)
        // The first target is the chooser's base intent and the rest are initial intents, so each
        // target is listed once.
        val chooser = Intent.createChooser(targets.first(), null)
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.drop(1).toTypedArray())
        return try {
            activity.startActivity(chooser)
            true
        } catch (e: Exception) {
            false
        }
    }
}
