/*
 * Shows a loading dialog that starts out non-cancelable and is sized by screen orientation. show
 * posts a DialogTimeoutTask on the main handler, and when that task runs it makes the dialog
 * cancelable. dismissSafely closes the dialog only while the owning activity is alive, then
 * removes the pending task so it cannot fire later. The constructor calls bindViews, so progressPb
 * is already set by the time dismissSafely runs.
 */
package com.ai.fly.pay.inapp.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.widget.ProgressBar
import android.widget.TextView
import com.ai.fly.pay.R
import com.ai.fly.view.CommonDialog2
import com.dralavo.commonutil.thread.ThreadUtil
import java.lang.ref.WeakReference

/**
 * 加载弹窗，显示 20 秒后允许取消
 */
open class GpAdLoadingDialog : CommonDialog2 {

    private lateinit var progressPb: ProgressBar
    /**
     * Holds the task posted by the latest show, so it can be removed on a later show or on
     * dismiss.
     */
    private var timeoutTask: DialogTimeoutTask? = null
    private val activity: Activity?
    private val dialog: Dialog

    override fun getDialog(): Dialog {
        return dialog
    }

    constructor(activity: Activity) {
        this.activity = activity
        this.dialog = Dialog(activity, R.style.com_dialog)
        this.dialog.setContentView(R.layout.pay_dialog_material_gp_ad_load)
        // Falls back to landscape when resources or configuration are null, which gives the
        // narrower width.
        val orientation = activity.resources?.configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val dm = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(dm)
        var lp = dialog.window?.attributes
        if (lp != null) {
            // Width is a fraction of the display width; for example, 1080 px portrait gives 864
            // and 2340 px landscape gives 1170.
            lp.width = (dm.widthPixels * (if (isLandscape) 0.5 else 0.8)).toInt()
        }
        dialog.window?.attributes = lp
        // Blocks back and outside-tap cancel until the timeout task turns it back on.
        dialog.setCancelable(false)
        bindViews()
    }

    open fun dismissSafely() {
        try {
            val activity = activity ?: return
            val safeActivity = findActivity(activity)
            // Returns before dismissing, and leaves the posted task in place, when the activity is
            // finishing or destroyed.
            if (safeActivity.isDestroyed || safeActivity.isFinishing) return
            dialog.dismiss()
            progressPb.clearAnimation()
            // Removing the callback stops the task from touching a dialog that is already
            // dismissed.
            if (timeoutTask != null) ThreadUtil.getMainHandler().removeCallbacks(timeoutTask!!)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun bindViews() {
        progressPb = this.dialog.findViewById(R.id.progressPb)
        val messageTv: TextView = this.dialog.findViewById(R.id.messageTv)
    }

    open fun show() {
        val activity = activity
        if (activity == null || activity.isDestroyed) return
        dialog.show()
        // Clears any earlier task first, so calling show again restarts the delay instead of
        // stacking several tasks.
        timeoutTask?.let { ThreadUtil.getMainHandler().removeCallbacks(it) }
        timeoutTask = DialogTimeoutTask(this)
        ThreadUtil.getMainHandler().postDelayed(timeoutTask!!, 20_000)
    }

    fun findActivity(context: Context): Activity {
        var context = context
        // Unwraps ContextWrapper layers until it reaches an Activity; a plain Activity exits the
        // loop at once.
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        // Throws ClassCastException if no Activity was found; dismissSafely catches that
        // exception.
        return context as Activity
    }

    class DialogTimeoutTask(biDialog: CommonDialog2) : Runnable {

        /**
         * Weak, so the task waiting in the handler queue does not keep the dialog reachable.
         */
        val dialogRef: WeakReference<CommonDialog2>

        init {
            dialogRef = WeakReference(biDialog)
        }

        override fun run() {
            dialogRef.get()?.let { bd -> bd.getDialog().setCancelable(true) }
        }
    }
}
