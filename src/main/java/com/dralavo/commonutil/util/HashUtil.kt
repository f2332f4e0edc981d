package com.dralavo.commonutil.util

import java.security.MessageDigest

/** A stable hex name for a string (MD5), used for cache file names and task keys. */
object HashUtil {
    @JvmStatic
    fun hash(text: String?): String {
        val bytes = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
