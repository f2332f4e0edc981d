package com.obdelia.webview.util

import com.google.gson.Gson

/** JSON for the pages of the JS bridge. */
object JsonParser {
    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)
}
