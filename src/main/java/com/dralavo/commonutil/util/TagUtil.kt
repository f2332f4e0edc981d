package com.dralavo.commonutil.util

/** The task key of [KeyUtil] under the name some callers import. */
object TagUtil {
    @JvmStatic
    fun getTag(path: String?): String = KeyUtil.toKey(path)
}
