package com.dralavo.router

import android.content.Context

/** Opens an app URL through [handleUrl]; false when no route takes it. */
object Router {
    @JvmStatic
    fun open(context: Context, url: String): Boolean = handleUrl(context, url)
}
