package com.dralavo.commonutil.util

/** The MD5 hex digest of a string. */
object MD5 {
    @JvmStatic
    fun md5(text: String?): String = HashUtil.hash(text)
}
