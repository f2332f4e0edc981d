package com.ai.fly.push.processor

import android.content.Intent
import com.yy.pushsvc.IMsgArriveCallback

/** The app's receiver of the push core's deliveries, which also takes the intents that opened the app from a push. */
interface PushMsgProcessor : IMsgArriveCallback {
    /** True when the intent came from a push and was handled. */
    fun handleIntent(intent: Intent): Boolean
}
