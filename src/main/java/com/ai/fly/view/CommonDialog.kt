package com.ai.fly.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes

/** The app's two-button confirm dialog: a message, a negative button (index 0) and a positive one (index 1) that go to one listener. */
class CommonDialog(context: Context?) : AlertDialog(context!!) {
    private var listener: DialogInterface.OnClickListener? = null

    fun setNegativeButton(@StringRes res: Int) =
        setButton(BUTTON_NEGATIVE, context.getString(res)) { dialog, _ -> listener?.onClick(dialog, 0) }

    fun setPositiveButton(@StringRes res: Int) =
        setButton(BUTTON_POSITIVE, context.getString(res)) { dialog, _ -> listener?.onClick(dialog, 1) }

    fun setMessage(@StringRes res: Int) = setMessage(context.getString(res))

    fun setOnClickListener(listener: DialogInterface.OnClickListener?) {
        this.listener = listener
    }

    fun setButtonListener(listener: DialogInterface.OnClickListener?) = setOnClickListener(listener)
}
