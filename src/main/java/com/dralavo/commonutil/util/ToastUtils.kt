package com.dralavo.commonutil.util

import androidx.annotation.StringRes

/** Short toasts, through [ToastUtil]. */
object ToastUtils {
    @JvmStatic
    fun showShort(@StringRes res: Int) = ToastUtil.showShort(res)
}
