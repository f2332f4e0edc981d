package toast

import tv.athena.util.toast.ToastHelper

/** Success and error toasts of a string resource. */
object Toaster {
    @JvmStatic
    fun showSuccess(resId: Int) = ToastHelper.showResource(resId)

    @JvmStatic
    fun showError(resId: Int) = ToastHelper.showResource(resId)
}
