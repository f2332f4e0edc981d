/*
 * Routes a raw push body to one of two processors that live as long as the registry. The body is
 * parsed as JSON: an object with a "screenPush" key goes to the lock-screen handler, and any other
 * object goes to the notification handler. Bodies that are not JSON objects get null. The
 * notification processor turns each delivery into a PushMessage tagged with its source, then
 * shows, reports or handles it through PushMessageHandler.
 */
package com.ai.fly.push.processor.route

import android.content.Context
import com.ai.fly.push.processor.BasePushMsgProcessor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ai.fly.push.bean.PushMessage
import com.midaza.push.lockscreen.dealScreenPushMsg
import support.PushMessageHandler

/**
 * Picks the handler of a message body: one with "screenPush" goes to the lock-screen push, any
 * other JSON object is a notification message.
 */
class PushCallbackRegistry {
    private val screenPush = ScreenPushCallback()
    private val notification = NotificationCallback()

    /**
     * Example: {"screenPush":{}} gives the screen processor and {"title":"x"} the notification
     * one. "[1]" parses to an array and gets null, as does a body whose parse throws, since both
     * reach the early return.
     */
    fun findCallback(body: String): BasePushMsgProcessor? {
        val json = try {
            JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        } ?: return null
        return if (json.has("screenPush")) screenPush else notification
    }

    private class ScreenPushCallback : BasePushMsgProcessor() {
        override fun onPushMessageReceived(pushid: Long, msgBody: ByteArray, tokenType: String?, ctx: Context?, msgData: Map<String, String>?) {
            // Parses the body again from its bytes, decoded as UTF-8 by Kotlin's
            // String(ByteArray); a body that is not a JSON object throws here.
            dealScreenPushMsg(ctx, tokenType, pushid, JsonParser.parseString(String(msgBody)).asJsonObject)
        }

        /**
         * Returns false: this processor never claims an intent that opened the app.
         */
        override fun handleIntent(intent: android.content.Intent): Boolean = false
    }

    private class NotificationCallback : BasePushMsgProcessor() {
        override fun onPushMessageReceived(pushid: Long, msgBody: ByteArray, tokenType: String?, ctx: Context?, msgData: Map<String, String>?) {
            // Pass-through deliveries are shown as a notification; with no Context the delivery is
            // dropped.
            PushMessageHandler.showNotification(ctx ?: return, message(pushid, msgBody, tokenType, PushMessage.FROM_PASS_THROUGH))
        }

        /**
         * Reports the click first, then passes the same message on for handling.
         */
        override fun onNotificationClicked(pushid: Long, payload: ByteArray, tokenType: String?, ctx: Context?) {
            val msg = message(pushid, payload, tokenType, PushMessage.FROM_NOTIFICATION)
            PushMessageHandler.reportClick(msg)
            PushMessageHandler.handleMessage(msg)
        }

        override fun onNotificationArrived(pushid: Long, payload: ByteArray, tokenType: String?, ctx: Context?) {
            PushMessageHandler.notifyArrived(message(pushid, payload, tokenType, PushMessage.FROM_NOTIFICATION))
        }

        /**
         * Returns false, like the screen processor, so launch intents are never handled here.
         */
        override fun handleIntent(intent: android.content.Intent): Boolean = false

        /**
         * Builds the PushMessage from the body decoded as UTF-8. The push id becomes the msgId,
         * the token type the channel type, and the source flag tells pass-through from
         * notification.
         */
        private fun message(msgId: Long, body: ByteArray, channel: String?, from: Int): PushMessage =
            PushMessage.newBuilder(String(body)).setMsgId(msgId).setChannelType(channel).setFrom(from).build()
    }
}
