/*
 * Each method sends the video to one fixed package through ShareIntents.send and returns whether
 * the activity started. Only WhatsApp also gets a caption text.
 */
package com.ai.fly.share

import android.app.Activity

/** Shares a video file to one app. */
object ShareHelper {
    fun shareToInstagram(activity: Activity, filePath: String) = ShareIntents.send(activity, filePath, "com.instagram.android")

    fun shareToMessenger(activity: Activity, filePath: String) = ShareIntents.send(activity, filePath, "com.facebook.orca")

    fun shareToWhatsapp(activity: Activity, filePath: String, text: String?) = ShareIntents.send(activity, filePath, "com.whatsapp", text)
}
