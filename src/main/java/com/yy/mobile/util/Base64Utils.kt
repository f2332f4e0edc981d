package com.yy.mobile.util

import android.util.Base64

/** Base64 decoding with android.util.Base64's flags. */
object Base64Utils {
    @JvmStatic
    fun decode(text: String?, flags: Int): ByteArray = Base64.decode(text ?: "", flags)
}
