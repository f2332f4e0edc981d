package com.ai.fly.push.processor.route

import android.content.Intent
import com.ai.fly.push.processor.BasePushMsgProcessor
import com.ai.fly.push.bean.PushMessage
import support.PushMessageHandler

/**
 * Finds the processor of an intent that opened the app: a vendor notification's click carries the
 * message as "payload" with its "msgid".
 */
class PushIntentResolver {
    private val clickProcessor = object : BasePushMsgProcessor() {
        override fun handleIntent(intent: Intent): Boolean {
            val payload = intent.getStringExtra("payload") ?: return false
            val msg = PushMessage.newBuilder(payload)
                .setMsgId(intent.getStringExtra("msgid")?.toLongOrNull() ?: 0L)
                .setFrom(PushMessage.FROM_NOTIFICATION)
                .build()
            intent.removeExtra("payload")
            PushMessageHandler.reportClick(msg)
            PushMessageHandler.handleMessage(msg)
            return true
        }
    }

    fun findProcessor(intent: Intent): BasePushMsgProcessor? =
        if (intent.hasExtra("payload") && intent.hasExtra("msgid")) clickProcessor else null
}
