package com.ai.fly.push.token

import app.runtime.RuntimeConfigHolder
import com.yy.pushsvc.YYPush

/** A token of a push channel: the app's token listener learns of it, a vendor token goes to the push server. */
object PushTokenHandler {
    fun handleToken(channelType: String?, token: String) {
        if (token.isEmpty()) return
        RuntimeConfigHolder.instance.tokenListener?.onToken(token)
        if (channelType != null && channelType != "yypush") {
            YYPush.getInstace().reportThirdToken(channelType, token)
        }
    }
}
