/*
 * Acts as a short-lived activity opened when a push notification is tapped: onCreate makes the
 * window ignore touches, passes the launching intent to handleClickIntent and finishes at once.
 * handleClickIntent rebuilds a PushMessage from the intent extras, reports it, and forwards any
 * non-empty action to MainService.
 */
package com.ai.fly.push

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.ai.fly.main.MainService
import com.ai.fly.push.bean.PushMessage
import lib.app.core.push.helper.MessageReporter
import lib.app.core.push.helper.PushActions
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

class DefaultNotificationClickActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.apply {
            addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            )
        }

        intent?.let { handleClickIntent(it) }
        finish()
    }

    fun handleClickIntent(intent: Intent) {
        val model = PushMessage.newBuilder(intent.extras).build()
        val action = model.action
        if (model != null) {
            // Clicks are reported only for a positive pushId, while arrival is reported for every
            // built message; for example, pushId 0 gives an arrival report but no click report.
            if (model.pushId > 0) {
                MessageReporter.reportClick(model)
            }

            MessageReporter.reportArrive(model)
        }

        if (!TextUtils.isEmpty(action)) {
            Axis.getService(MainService::class.java)?.let {
                it.start(RuntimeInfo.a(), PushActions.parseAction(action))
            }
        }
    }
}
