/*
 * Receives push events: notification arrival and click, token receipt and raw message receipt,
 * plus a check on incoming intents. Payload, provider and context are nullable in every callback
 * that takes them.
 */
package push.callback

import android.content.Context
import android.content.Intent

/**
 * 通知分发
 */
interface NotificationHandler {

    /**
     * Arrival and click take the same parameters, an id, a payload, a provider, a context and an
     * Int type.
     */
    fun onNotificationArrived(
        messageId: Long,
        payload: ByteArray?,
        provider: String?,
        context: Context?,
        type: Int
    )

    fun onNotificationClicked(
        messageId: Long,
        payload: ByteArray?,
        provider: String?,
        context: Context?,
        type: Int
    )

    fun onTokenReceived(
        channelName: String?,
        deepLink: ByteArray?,
        isRegistered: Boolean,
        context: Context?
    )

    /**
     * Takes a nullable string map of extras in place of the Int type.
     */
    fun onPushMessageReceived(
        messageId: Long,
        payload: ByteArray?,
        provider: String?,
        context: Context?,
        extras: Map<String, String>?
    )

    /**
     * Returns a Boolean result for the given non-null Intent.
     */
    fun handleIntent(intent: Intent): Boolean
}
