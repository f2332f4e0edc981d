/*
 * Holds one Gson instance that its decode and encode calls share, and that JsonUtil uses too.
 */
package com.yy.bi.videoeditor.utils

import com.google.gson.Gson
import java.lang.reflect.Type

/** JSON of the editor's config files. */
object SegmentClass {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(text: String, type: Type): T = gson.fromJson(text, type)

    @JvmStatic
    fun encode(value: Any?): String = gson.toJson(value)
}
