package com.dralavo.commonutil.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtil

/** Toasts from any thread; the show* names differ only in the toast length. */
object ToastUtil {
    private fun toast(text: CharSequence?, duration: Int) {
        if (text.isNullOrEmpty()) return
        ThreadUtil.runOnUiThread { Toast.makeText(RuntimeContext.getContext(), text, duration).show() }
    }

    private fun text(@StringRes res: Int): String = RuntimeContext.getContext().getString(res)

    @JvmStatic
    fun showToast(@StringRes res: Int) = toast(text(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(@StringRes res: Int) = toast(text(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showText(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showShort(@StringRes res: Int) = toast(text(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showShortText(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showFailure(@StringRes res: Int) = toast(text(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showSuccess(@StringRes res: Int) = toast(text(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showNotice(@StringRes res: Int) = toast(text(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showInfo(@StringRes res: Int) = toast(text(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLongToast(@StringRes res: Int) = toast(text(res), Toast.LENGTH_LONG)
}
