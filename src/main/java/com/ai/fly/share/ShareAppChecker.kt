package com.ai.fly.share

import android.app.Activity
import com.dralavo.commonutil.util.ActivityUtils

/** TikTok comes as two apps (by region); shares go to the one installed. */
object ShareAppChecker {
    private val tiktokPackages = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")

    private fun installedTikTok(): String? = tiktokPackages.firstOrNull { ActivityUtils.isInstalled(it, 0) }

    fun isInstalled(activity: Activity?): Boolean = activity != null && installedTikTok() != null

    fun shareToTikTok(activity: Activity, filePath: String): Boolean {
        val pkg = installedTikTok() ?: return false
        return ShareIntents.send(activity, filePath, pkg)
    }
}
