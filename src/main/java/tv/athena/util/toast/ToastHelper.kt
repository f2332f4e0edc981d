/*
 * Shows centered toasts built from a string or a string resource through ToastCompat's maker,
 * using the application context; each toast is LENGTH_LONG unless showMessageWithDuration
 * overrides it.
 */
package tv.athena.util.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import annotations.ExposedApi
import tv.athena.util.RuntimeInfo

/**
 * @Description: 显示一些简单的提示信息
 */
object ToastHelper {
    /**
     * 显示一些简单的提示信息
     */
    @JvmStatic
    @ExposedApi
    fun showResource(resId: Int) {
        val toast = ToastHelper.makeToastFromResource(resId)
        toast.show()
    }

    /**
     * 显示一些简单的提示信息
     */
    @JvmStatic
    @ExposedApi
    fun showMessage(message: String) {
        val toast = ToastHelper.makeToast(message)
        toast.show()
    }

    @JvmStatic
    @ExposedApi
    fun showMessageWithDuration(message: String, duration: Int) {
        val toast = ToastHelper.makeToast(message)
        // The duration is set after creation, so it replaces the LENGTH_LONG default; Android
        // expects LENGTH_SHORT or LENGTH_LONG here.
        toast.duration = duration
        toast.show()
    }

    fun makeToastFromResource(resId: Int): Toast {
        return ToastHelper.makeToast(context.getString(resId))
    }

    fun makeToast(message: String): Toast {
        val toast = ToastCompat.maker.makeText(context, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        return toast
    }

    /**
     * The context is read from RuntimeInfo on every access and is not stored.
     */
    val context: Context
        get() = RuntimeInfo.getAppContext()

}
