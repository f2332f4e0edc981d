/*
 * Shows a message, a horizontal bar and a percent label, all built in code; callers set the
 * message and push progress from 0 to 100.
 */
package com.bi.musicstore.music.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A dialog with a message and a percentage bar, shown while a download or a crop runs. */
class MSProgressDialog(context: Context) : Dialog(context) {

    private val messageTv = TextView(context)
    private val progressTv = TextView(context)
    /**
     * Max 100 makes the bar's value the same number as the percent label.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

    init {
        // The no-title feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 16dp in pixels, e.g. 32 at density 2.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            addView(messageTv)
            addView(progressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(progressTv)
        })
        // Starts at 0% so the label is never blank.
        setProgress(0)
    }

    fun setMessage(message: String?) {
        messageTv.text = message
        // A null or empty message hides its line instead of leaving a blank gap above the bar.
        messageTv.visibility = if (message.isNullOrEmpty()) TextView.GONE else TextView.VISIBLE
    }

    fun setProgress(progress: Int) {
        // Out-of-range input is clamped: 150 shows 100%, -5 shows 0%.
        val p = progress.coerceIn(0, 100)
        progressBar.progress = p
        progressTv.text = "$p%"
    }

    /**
     * Returns the clamped value last set.
     */
    fun getProgress(): Int = progressBar.progress
}
