/*
 * Rewrites URLs to https depending on per-host flags in hostFlags. extractHost finds the host, and
 * isWhitelisted checks it against the map.
 */
package com.obdelia.webview.util

import java.net.URI
import java.util.concurrent.ConcurrentMap

object UrlUtils {

    const val HTTP_PREFIX = "http:"
    const val HTTPS_PREFIX = "https:"
    const val FORCE_KEY = "force"
    /**
     * A value of 1 allows a host. This map must be set before rewriting; while it is null, no URL
     * changes.
     */
    var hostFlags: ConcurrentMap<String, Int>? = null

    fun upgradeToHttps(url: String?): String? {
        var finalUrl = url
        if (!url.isNullOrEmpty() && url.contains(HTTP_PREFIX)) {
            val host = extractHost(url)
            if (!host.isNullOrEmpty() && !host.contains(HTTPS_PREFIX)) {
                if (isWhitelisted(host)) {
                    finalUrl = finalUrl?.replaceFirst(HTTP_PREFIX.toRegex(), HTTPS_PREFIX)
                }
            }
        }
        return finalUrl
    }

    fun downgradeToHttp(url: String?): String? {
        var finalUrl = url
        if (!url.isNullOrEmpty() && url.contains(HTTP_PREFIX)) {
            val host = extractHost(url)
            if (!host.isNullOrEmpty() && !host.contains(HTTPS_PREFIX)) {
                if (isWhitelisted(host)) {
                    finalUrl = finalUrl?.replaceFirst(HTTP_PREFIX.toRegex(), HTTPS_PREFIX)
                }
            }
        }
        return finalUrl
    }

    fun extractHost(url: String?): String? {
        if (url == null || !url.contains("http")) {
            return null
        } else {
            var newUrl = url
            try {
                val uri = URI(newUrl)
                val host = uri.host
                if (host != null) {
                    newUrl = host
                }
            } catch (ignored: Throwable) {
            }


            return newUrl
        }
    }

    // A host's own flag decides; without one, the "force" entry applies to every host.
    fun isWhitelisted(host: String): Boolean {
        // Example: with {"a.com":0, "force":1}, "a.com" is rejected and "b.com" passes.
        return if (hostFlags != null && hostFlags!!.size > 0) {
            if (hostFlags!!.containsKey(host)) {
                hostFlags!![host] == 1
            } else if (hostFlags!!.containsKey(FORCE_KEY)) {
                hostFlags!![FORCE_KEY] == 1
            } else {
                false
            }
        } else {
            false
        }
    }
}
