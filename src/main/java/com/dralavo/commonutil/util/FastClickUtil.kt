package com.dralavo.commonutil.util

import android.view.View

/** The fast-click check of [ClickUtil] under the name some callers import. */
object FastClickUtil {
    @JvmStatic
    fun isFastClick(view: View): Boolean = ClickUtil.isFastClick(view)
}
