package com.dralavo.commonutil.util

/** The file name at the end of a URL or path, without its query. */
object UrlStringUtils {
    @JvmStatic
    fun toFileName(url: String?): String = (url ?: "").substringBefore('?').substringAfterLast('/')
}
