/*
 * setItems and the listener are only stored, and each show builds a fresh AlertDialog from them,
 * so changes made after show apply to the next show.
 */
package com.yy.bi.videoeditor.widget

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** A list of choices of which one is checked; a tap picks one and closes the dialog. */
class VeSingleChoiceDialog(private val activity: Activity) {
    private var items: List<String?> = emptyList()
    private var checked = -1
    private var listener: ((DialogInterface, Int, String) -> Unit)? = null
    var dialog: AlertDialog? = null
        private set

    fun setItems(items: List<String?>, checked: Int) = apply {
        this.items = items
        this.checked = checked
    }

    fun setOnItemChoiceListener(listener: (DialogInterface, Int, String) -> Unit) = apply { this.listener = listener }

    fun show() {
        // Null items are listed as empty text, and a checked index of -1 marks nothing.
        dialog = AlertDialog.Builder(activity)
            .setSingleChoiceItems(items.map { it.orEmpty() }.toTypedArray(), checked) { d, which ->
                checked = which
                // The tap was already stored as checked, so a later show opens with it marked; the
                // dialog closes after the callback.
                listener?.invoke(d, which, items[which].orEmpty())
                d.dismiss()
            }
            .show()
    }
}
