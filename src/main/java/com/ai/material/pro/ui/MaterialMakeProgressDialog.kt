/*
 * Shows a non-cancelable dialog with a progress bar and a percent label: the caller shows it,
 * feeds setProgress as the export advances, and dismisses it when the export ends.
 */
package com.ai.material.pro.ui

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import android.widget.TextView
import com.ai.material.proeditor.R
import com.yy.bi.videoeditor.interfaces.IProgressDialog

/** The progress of making a video (export), 0..100, over the pro editor. */
class MaterialMakeProgressDialog(activity: Activity) : IProgressDialog {
    private val dialog = Dialog(activity).apply {
        setContentView(R.layout.material_make_progress_dialog)
        // Back and outside taps can't close it, so only dismiss ends it.
        setCancelable(false)
    }

    fun show() = dialog.show()

    fun setProgress(progress: Int) {
        // For example, 42 sets the bar to 42 and the label to "42%".
        dialog.findViewById<ProgressBar>(R.id.progressBar).progress = progress
        dialog.findViewById<TextView>(R.id.progressTv).text = "$progress%"
    }

    fun dismiss() = dialog.dismiss()
}
