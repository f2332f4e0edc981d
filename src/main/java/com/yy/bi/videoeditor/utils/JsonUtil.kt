/*
 * Encodes any value to JSON text through SegmentClass's shared Gson instance.
 */
package com.yy.bi.videoeditor.utils

object JsonUtil {
    @JvmStatic
    fun toJson(value: Any?): String = SegmentClass.encode(value)
}
