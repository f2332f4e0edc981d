/*
 * Shows a dialog with a progress bar above a text, configured through Builder before it is shown.
 * onCreateDialog builds the views from the stored fields and keeps the text view and bar, so
 * setText and setProgress work both before showing (value stored, applied on create) and after
 * (value stored and pushed to the view). Cancel and dismiss are forwarded to an optional
 * DialogListener.
 */
package com.bi.baseui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** A dialog with a text and a progress bar (0..1, or indeterminate); built with its Builder. */
class ProgressLoadingDialog : DialogFragment() {

    interface DialogListener {
        fun onCancel()

        fun onDismiss()
    }

    private var text: String? = null
    private var widthPx = 0
    private var heightPx = 0
    private var indeterminate = false
    private var touchOutsideCancels = false
    private var progress = 0f
    /**
     * Optional; when null, cancel and dismiss are handled only by the fragment itself.
     */
    private var listener: DialogListener? = null
    private var textView: TextView? = null
    private var progressBar: ProgressBar? = null

    class Builder {
        private val dialog = ProgressLoadingDialog()

        fun text(text: String?) = apply { dialog.text = text }

        fun width(px: Int) = apply { dialog.widthPx = px }

        fun height(px: Int) = apply { dialog.heightPx = px }

        fun indeterminate(indeterminate: Boolean) = apply { dialog.indeterminate = indeterminate }

        fun canceledOnTouchOutside(cancel: Boolean) = apply { dialog.touchOutsideCancels = cancel }

        fun cancelable(cancelable: Boolean) = apply { dialog.isCancelable = cancelable }

        fun build(): ProgressLoadingDialog = dialog
    }

    /**
     * False before the dialog exists, since the fragment's dialog is null until it is created.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setDialogListener(listener: DialogListener?) {
        this.listener = listener
    }

    /** @param progress 0..1 */
    fun setProgress(progress: Float) {
        // The stored value is reused when the bar is created, so progress set before showing is
        // not lost.
        this.progress = progress
        // Scaled to the bar's max of 100, e.g. 0.37 becomes 37; before creation the bar is null
        // and only the field changes.
        progressBar?.progress = (progress * 100).toInt()
    }

    fun setText(text: String?) {
        this.text = text
        textView?.text = text
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // 16dp of padding in pixels, e.g. 32 at a density of 2.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        textView = TextView(context).apply { text = this@ProgressLoadingDialog.text }
        // Indeterminate gives the default spinning bar; otherwise a horizontal bar with max 100,
        // started at the stored progress.
        progressBar = if (indeterminate) ProgressBar(context)
                else ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                    max = 100
                    progress = (this@ProgressLoadingDialog.progress * 100).toInt()
                }
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                addView(progressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                addView(textView)
            })
            setCanceledOnTouchOutside(touchOutsideCancels)
            // The window is resized only when both width and height were given as positive values;
            // otherwise it keeps the default size.
            if (widthPx > 0 && heightPx > 0) window?.setLayout(widthPx, heightPx)
        }
    }

    /**
     * super runs first so the fragment's own handling is done before the listener hears of it.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    fun show(fragment: Fragment, tag: String) {
        // An already added fragment is not added again.
        if (isAdded) return
        // commitNowAllowingStateLoss runs the add at once, so the dialog exists and isShowing can
        // be checked right after this call.
        fragment.childFragmentManager.beginTransaction().add(this, tag).commitNowAllowingStateLoss()
    }

    fun showDialog(activity: FragmentActivity, tag: String) {
        if (isAdded) return
        activity.supportFragmentManager.beginTransaction().add(this, tag).commitNowAllowingStateLoss()
    }

    /** Takes the dialog off the screen, keeping it for a later show. */
    fun hide() {
        // Does nothing when the fragment is not added.
        if (isAdded) dismissAllowingStateLoss()
    }
}
