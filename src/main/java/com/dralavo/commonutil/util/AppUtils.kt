package com.dralavo.commonutil.util

import android.content.Context

/** The app's package name. */
object AppUtils {
    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}
