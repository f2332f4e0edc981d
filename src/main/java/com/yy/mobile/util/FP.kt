package com.yy.mobile.util

/** The YY collection helpers, as far as the code calls them. */
object FP {
    @JvmStatic
    fun empty(map: Map<*, *>?): Boolean = map == null || map.isEmpty()
}
