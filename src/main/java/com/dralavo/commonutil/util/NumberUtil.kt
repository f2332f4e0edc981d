package com.dralavo.commonutil.util

/** Number parsing with a fallback. */
object NumberUtil {
    @JvmStatic
    fun parseLong(text: String?, def: Long): Long = text?.trim()?.toLongOrNull() ?: def
}
