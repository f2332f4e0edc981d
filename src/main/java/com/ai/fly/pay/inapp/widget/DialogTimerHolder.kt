/*
 * Carries a tag, a dialog and an optional countdown listener for a CommonDialog2, plus a Runnable
 * that makes that dialog cancelable through a weak reference.
 */
package com.ai.fly.pay.inapp.widget

import android.app.Dialog
import com.ai.fly.view.CommonDialog2
import java.lang.ref.WeakReference

open class DialogTimerHolder : CommonDialog2 {

    lateinit var tag: String
    private lateinit var dialog: Dialog
    var listener: CountdownListener? = null

    override fun getDialog(): Dialog {
        return dialog
    }

    interface CountdownListener {
        fun onTick()
        fun onFinish()
    }

    class WeakDialogDismisser : Runnable {

        /**
         * Must be assigned before run is called, since reading an unset lateinit throws.
         */
        lateinit var biDialog: WeakReference<CommonDialog2>

        override fun run() {
            biDialog.get()?.getDialog()?.setCancelable(true)
        }
    }
}
