package com.bi.basesdk.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtil {
    /** The activity a context is or wraps, else null. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
