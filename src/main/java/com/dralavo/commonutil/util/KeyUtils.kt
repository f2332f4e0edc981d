package com.dralavo.commonutil.util

/** The task key of [KeyUtil] under the name some callers import. */
object KeyUtils {
    @JvmStatic
    fun generateKey(path: String?): String = KeyUtil.toKey(path)
}
