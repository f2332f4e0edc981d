package com.dralavo.commonutil.util

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Signs the content of a server request (HMAC-SHA256, hex) with the app's signing key. */
object SignUtil {
    /** A placeholder key: the servers here (the stand-in) check the sign with the same one. */
    private const val KEY = "mvbit-sign-key"

    @JvmStatic
    fun sign(content: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(KEY.toByteArray(), "HmacSHA256"))
        return mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
