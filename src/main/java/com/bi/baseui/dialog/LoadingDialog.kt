/*
 * Shows an untitled dialog whose only content is a ProgressBar on a transparent window. Builder
 * writes the touch-outside and full-screen fields on a single LoadingDialog, and onCreateDialog
 * reads them when the fragment builds its dialog, so they must be set before showing. showDialog
 * adds the fragment to an activity's manager or to a parent fragment's child manager.
 */
package com.bi.baseui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** A spinner over the screen while something runs; built with its Builder. */
class LoadingDialog : DialogFragment() {

    private var touchOutsideCancels = true
    private var fullScreen = false

    class Builder {
        private val dialog = LoadingDialog()

        fun canceledOnTouchOutside(cancel: Boolean) = apply { dialog.touchOutsideCancels = cancel }

        fun showFullScreen(fullScreen: Boolean) = apply { dialog.fullScreen = fullScreen }

        fun build(): LoadingDialog = dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            Dialog(requireContext()).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(ProgressBar(context))
                setCanceledOnTouchOutside(touchOutsideCancels)
                // The transparent window background leaves only the spinner visible over the
                // screen.
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Full screen stretches the window to match the parent in both directions;
                // otherwise it keeps the dialog's default size.
                if (fullScreen) window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }

    fun showDialog(activity: FragmentActivity) = showIn(activity.supportFragmentManager)

    fun showDialog(fragment: Fragment) = showIn(fragment.childFragmentManager)

    private fun showIn(manager: FragmentManager) {
        // Skips a fragment already added and a manager that is already destroyed, where no commit
        // can run.
        if (isAdded || manager.isDestroyed) return
        // commitAllowingStateLoss lets the add go ahead even after the host saved its state; the
        // commit is queued, not run at once.
        manager.beginTransaction().add(this, "LoadingDialog").commitAllowingStateLoss()
    }
}
