/*
 * Each show builds and shows a new AlertDialog with the unlock message and keeps it so that
 * dismiss can close it. Both buttons forward to whatever listener is set at tap time.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ai.material.videoeditor3.R

/** Asks the user to watch an ad to unlock an input: positive watches, negative cancels. */
class WatchAdsDialog(private val context: Context) {
    private var listener: ((DialogInterface, Int) -> Unit)? = null
    private var dialog: AlertDialog? = null

    fun setBtnClickListener(listener: (DialogInterface, Int) -> Unit) {
        this.listener = listener
    }

    fun show() {
        // Callers tell the buttons apart by which: DialogInterface.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        val onClick = DialogInterface.OnClickListener { d, which -> listener?.invoke(d, which) }
        dialog = AlertDialog.Builder(context)
            .setMessage(R.string.watch_ad_unlock)
            .setPositiveButton(R.string.video_editor_watch_ad, onClick)
            .setNegativeButton(R.string.video_editor_cancel, onClick)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
