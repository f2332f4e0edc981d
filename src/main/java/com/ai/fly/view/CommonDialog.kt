package com.ai.fly.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * The app's confirm dialog: a message with a negative (index 0) and a positive (index 1) button;
 * the listener gets the dialog and the index.
 */
class CommonDialog(private val activity: Activity?) {
    private var message: CharSequence? = null
    private var positive = 0
    private var negative = 0
    private var listener: DialogInterface.OnClickListener? = null
    private var dialog: AlertDialog? = null

    fun setMessage(resId: Int) = apply { message = activity?.getString(resId) }

    fun setPositiveButton(resId: Int) = apply { positive = resId }

    fun setNegativeButton(resId: Int) = apply { negative = resId }

    fun setButtonListener(listener: DialogInterface.OnClickListener) = apply { this.listener = listener }

    fun setOnClickListener(listener: DialogInterface.OnClickListener) = setButtonListener(listener)

    fun show() {
        val host = activity ?: return
        if (host.isFinishing) return
        val builder = AlertDialog.Builder(host).setMessage(message)
        if (positive != 0) builder.setPositiveButton(positive) { d, _ -> listener?.onClick(d, 1) }
        if (negative != 0) builder.setNegativeButton(negative) { d, _ -> listener?.onClick(d, 0) }
        dialog = builder.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
