package com.dralavo.commonutil.util

/** A download or task key for a path: its [HashUtil.hash]. */
object KeyUtil {
    @JvmStatic
    fun toKey(path: String?): String = HashUtil.hash(path)
}
