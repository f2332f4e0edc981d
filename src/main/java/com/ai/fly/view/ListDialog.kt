package com.ai.fly.view

import android.app.AlertDialog
import android.content.Context

/** A dialog listing choices; a tap closes it and tells the listener the position and text. */
class ListDialog(private val context: Context, private val items: List<String>) {

    private var listener: ((Int, String) -> Unit)? = null
    private var dialog: AlertDialog? = null

    fun setOnItemClickListener(listener: (pos: Int, txt: String) -> Unit): ListDialog {
        this.listener = listener
        return this
    }

    fun show(): ListDialog {
        dialog = AlertDialog.Builder(context)
            .setItems(items.toTypedArray()) { d, which ->
                d.dismiss()
                listener?.invoke(which, items[which])
            }
            .show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
