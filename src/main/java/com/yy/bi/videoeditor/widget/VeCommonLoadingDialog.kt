/*
 * The message is kept in a field, so a message set before the dialog exists is applied when
 * onCreateDialog builds the ProgressDialog. Once the dialog exists, setMessage also updates it
 * directly.
 */
package com.yy.bi.videoeditor.widget

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** The editor's "please wait" dialog: a spinner with a message, not cancelable. */
class VeCommonLoadingDialog : VeBaseDialogFragment() {
    private var message: CharSequence? = null

    init {
        // Set in init so that every instance starts out unable to be dismissed by back or by an
        // outside touch.
        isCancelable = false
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        (dialog as? ProgressDialog)?.setMessage(message)
    }

    fun show(activity: FragmentActivity, tag: String?) = show(activity.supportFragmentManager, tag)

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ProgressDialog(requireContext()).apply {
            isIndeterminate = true
            setMessage(message)
        }
}
