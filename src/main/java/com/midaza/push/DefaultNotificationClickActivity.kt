/*
 * Handles a tap on a push notification without showing any screen. The window is made untouchable
 * and the launching intent's extras become a PushMessage. A message with a positive push id is
 * reported and dispatched. The action's tag is then passed to the token listener, and the activity
 * finishes inside onCreate.
 */
package com.midaza.push

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.melvirex.vfly.bean.PushMessage
import app.runtime.RuntimeConfigHolder
import support.PushActionUtil
import support.PushMessageHandler

open class DefaultNotificationClickActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        intent?.let {
            handleIntent(it)
        }

        finish()
    }

    fun handleIntent(intent: Intent) {
        val bundle: Bundle? = intent.extras
        val pushMessage: PushMessage = PushMessage.newBuilder(bundle).build()
        val tag = pushMessage.action
        // A zero or negative id skips click reporting and handling, but the tag below is still
        // forwarded.
        if (pushMessage.pushId > 0) {
            PushMessageHandler.reportClick(pushMessage)
            PushMessageHandler.handleMessage(pushMessage)
        }

        RuntimeConfigHolder.instance.tokenListener?.onToken(PushActionUtil.extractTag(tag))
    }

}
