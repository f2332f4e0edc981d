package com.dralavo.commonutil.system

import android.app.Application
import android.content.Context

/**
 * The application context for code that has none at hand; the Application sets it first thing.
 */
object RuntimeContext {
    private var context: Context? = null

    @JvmStatic
    fun setContext(ctx: Context?) {
        if (ctx != null) {
            context = ctx.applicationContext ?: ctx
        }
    }

    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("RuntimeContext is not set")

    @JvmStatic
    fun getApplicationContext(): Context = getContext()

    @JvmStatic
    fun application(): Application = getContext() as Application

    @JvmStatic
    fun getPackageName(): String = getContext().packageName
}
