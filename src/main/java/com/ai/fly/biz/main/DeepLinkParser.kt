package com.ai.fly.biz.main

import android.net.Uri

/** Which deep links the app opens: vfly://fly.ai.com and the app's link host. */
object DeepLinkParser {
    private const val APP_LINK_HOST = "api.app.example"

    @JvmStatic
    fun isSupportedUri(uri: Uri?): Boolean {
        uri ?: return false
        return when (uri.scheme) {
            "vfly" -> uri.host == "fly.ai.com"
            "http", "https" -> uri.host == APP_LINK_HOST
            else -> false
        }
    }
}
