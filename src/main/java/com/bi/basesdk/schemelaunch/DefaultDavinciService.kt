package com.bi.basesdk.schemelaunch

import android.app.Activity
import android.net.Uri
import com.dralavo.router.handleUrl

/** Opens an app-scheme link (NavigationIntentParser) through the app's router; the extras (where the jump came from) are not used. */
class DefaultDavinciService private constructor() {
    fun launch(activity: Activity, uri: Uri, extras: Map<String, String>): Boolean = handleUrl(activity, uri.toString())

    companion object {
        private val instance = DefaultDavinciService()

        @JvmStatic
        fun getInstance() = instance
    }
}
