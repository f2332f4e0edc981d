/*
 * Provides loading dialogs, each backed by a single ProgressDialog that is created on the first
 * show and reused afterwards. Calling dismiss before the first show does nothing.
 */
package com.dralavo.davinci

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface

/**
 * simple impl
 *
 */
class DialogHelperImpl : DialogHelper {

    override fun createLoadingDialog(activity: Activity): DialogHelper.LoadingDialog2 {
        return LoadingDialogImpl(activity)
    }

    class LoadingDialogImpl(private val activity: Activity) : DialogHelper.LoadingDialog2 {
        var progressDialog: ProgressDialog? = null

        override fun dismiss() {
            progressDialog?.dismiss()
        }

        override fun show(message: String?, duration: Int, listener: DialogInterface.OnCancelListener?) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity)
            }

            progressDialog?.apply {
                setMessage(message)
                // A null listener replaces any listener set by an earlier show.
                setOnCancelListener(listener)

                show()
            }
        }
    }
}
