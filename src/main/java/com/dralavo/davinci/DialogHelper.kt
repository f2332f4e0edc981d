/*
 * Supplies a default alert dialog that every implementer inherits, plus a factory for loading
 * dialogs that implementations must provide. The alert path skips finishing activities and adds
 * the title, negative button and cancel listener only when they are given.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * dialog helper
 *
 *
 */
interface DialogHelper {

    /**
     * loading dialog
     */
    interface LoadingDialog2 {
        fun show(message: String?, duration: Int, listener: DialogInterface.OnCancelListener? = null)
        fun dismiss()
    }

    fun showAlertDialog(
        activity: Activity,
        title: String? = null,
        message: String? = null,
        positiveText: String,
        positiveListener: (DialogInterface, Int) -> Unit,
        negativeText: String? = null,
        negativeListener: ((DialogInterface, Int) -> Unit)? = null,
        listener: DialogInterface.OnCancelListener? = null
    ) {

        // An activity that is finishing gets no dialog, and the call simply returns.
        if (activity.isFinishing) {
            return
        }

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)

        builder.setPositiveButton(
            positiveText,
            DialogInterface.OnClickListener(positiveListener)
        )

        if (title != null) {
            builder.setTitle(title)
        }

        if (negativeText != null) {
            // A null listener still adds the button, and pressing it only dismisses the dialog.
            val nl = if (negativeListener == null) {
                null
            } else {
                DialogInterface.OnClickListener(negativeListener)
            }

            builder.setNegativeButton(negativeText, nl)
        }

        if (listener != null) {
            builder.setOnCancelListener(listener)
        }

        // Any exception from creating or showing the dialog is swallowed, so the caller gets
        // neither a dialog nor an error.
        try {
            builder.create().show()
        } catch (e: Exception) {

        }
    }

    /**
     * create a loading dialog
     */
    fun createLoadingDialog(activity: Activity): LoadingDialog2
}
