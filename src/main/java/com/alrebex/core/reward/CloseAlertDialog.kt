/*
 * Full-size overlay asking the user to confirm closing, with optional message text, that forwards
 * cancel and confirm taps to the given lambdas.
 */
package com.alrebex.core.reward

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alrebex.open.R

@SuppressLint("ViewConstructor")
class CloseAlertDialog(
    context: Context,
    text: String?,
    private val onCancel: () -> Unit,
    private val onConfirm: () -> Unit
) : FrameLayout(context) {

    init {
        View.inflate(context, R.layout.roulax_dialog_video_close_alert, this)
        // A no-op listener makes the content area clickable, so taps on it are consumed there
        // instead of reaching views behind it.
        findViewById<View>(R.id.roulax_video_alert_content).setOnClickListener(this::onContentClick)
        // When text is null the layout's own text stays.
        if (text != null) {
            val textView = findViewById<TextView>(R.id.roulax_video_alert_text)
            textView.text = text
        }
        // 取消
        findViewById<View>(R.id.roulax_video_alert_cancel).setOnClickListener(this::handleCancel)
        // 确定
        findViewById<View>(R.id.roulax_video_alert_confirm).setOnClickListener(this::handleConfirm)
    }

    private fun handleCancel(view: View?) {
        onCancel.invoke()
    }

    private fun handleConfirm(view: View?) {
        onConfirm.invoke()
    }

    private fun onContentClick(view: View?) {
        // do nothing
    }

}
