/*
 * Routes push events to business handlers. Click, receive and intercept events use the message
 * body text to look up a callback in PushCallbackRegistry, then pass it the original arguments.
 * Intents go to whatever processor PushIntentResolver returns. Token arrivals are handled inside a
 * created task: each token goes to PushTokenHandler, and third-party tokens are also written to
 * preferences and PushTokenStore.
 */
package com.ai.fly.push.processor

import android.content.Context
import android.content.Intent

import com.ai.fly.push.processor.route.PushCallbackRegistry
import com.ai.fly.push.processor.route.PushIntentResolver
import com.ai.fly.push.token.PushTokenHandler
import com.dralavo.commonutil.system.RuntimeContext

import logging.Logger
import prefs.PreferencesHelper
import support.PushTokenStore

import tv.athena.util.taskexecutor.createTask

import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 首先经过dispatcher 处理，再给对应的类处理具体的业务
 */
class PushMsgProcessorDispatcher : BasePushMsgProcessor() {

    private val logTag = "PushMsgrDispatcher"

    private val mTokenStore = PushTokenStore

    /**
     * Shared by all three message callbacks, so one body string always picks the same handler for
     * click, receive and intercept.
     */
    private val callbackRegistry = PushCallbackRegistry()
    private val intentResolver = PushIntentResolver()

    override fun onNotificationClicked(msgid: Long, msgBody: ByteArray?, channelType: String?, context: Context?) {
        var t = msgBody?.toString(Charsets.UTF_8)
        Logger.info(logTag, "来自efox透传的点击$t" + "channelType:" + channelType)
        msgBody?.let {
            // The whole body text is the lookup key. A null body or a body with no registered
            // callback ends the click here without any further handling.
            callbackRegistry.findCallback(String(it))?.onNotificationClicked(msgid, it, channelType, context)
        }
    }

    override fun onPushMessageReceived(msgid: Long, msgBody: ByteArray?, channelType: String?, context: Context?, msgData: Map<String, String>?) {
        logMessageReceived(msgid, channelType, msgBody, msgData)
        msgBody?.let {
            callbackRegistry.findCallback(String(it))?.onPushMessageReceived(msgid, it, channelType, context, msgData)
        }
    }

    override fun onPushMsgIntercept(msgid: Long, msgBody: ByteArray?, channelType: String?, interceptType: Int, context: Context?) {
        msgBody?.let {
            callbackRegistry.findCallback(String(it))?.onPushMsgIntercept(msgid, it, channelType, interceptType, context)
        }
    }

    /**
     * The token is decoded and logged on the calling thread; storing and handling it happen inside
     * the task.
     */
    override fun onTokenReceived(channelType: String?, token: ByteArray?, isThirdPartyToken: Boolean, context: Context?) {
        Logger.info("$logTag type:$channelType token:${token?.toString(Charsets.UTF_8)} isThirdParty:$isThirdPartyToken")

        val task = createTask {
            // A null token makes the task do nothing.
            token?.let {
                val tokenStr = it.toString(Charsets.UTF_8)
                PushTokenHandler.handleToken(channelType, tokenStr)

                //第三方token的存储，全渠道都存
                if (isThirdPartyToken) {
                    // Writes under one fixed key for every channel, so a later third-party token
                    // from any channel replaces the one stored before.
                    saveToken(channelType, it)
                    // Unlike the preference entry, this call receives the channel type along with
                    // the token.
                    mTokenStore.updateToken(channelType, tokenStr)
                }
            }
        }
        task.runOn(CoroutinesTask.DEFAULT_CONTEXT)
        task.run()
    }

    /**
     * Returns false when no processor matches, so the caller can tell the intent was not handled
     * here.
     */
    override fun handleIntent(intent: Intent): Boolean {
        val service = intentResolver.findProcessor(intent)
        if (service != null) {
            return service.handleIntent(intent)
        }
        return false
    }

    /**
     * 将推送token存入SP中
     */
    private fun saveToken(channelType: String?, token: ByteArray) {
        val tokenStr = token.toString(Charsets.UTF_8)
        PreferencesHelper.getPreferences(RuntimeContext.getContext()).edit().putString("pushToken", tokenStr).apply()
    }

    private fun logMessageReceived(msgid: Long, channelType: String?, msgBody: ByteArray?, msgData: Map<String, String>?) {
        // When the body is null, the log shows "null" in place of both the body text and the
        // thread name.
        Logger.debug("$logTag onPushMessageReceived got msg in yypushtest: msgid=${msgid},channelType = $channelType, msgbody = ${msgBody?.let { it.toString(Charsets.UTF_8) + ", thread name = " + Thread.currentThread().name }}");
        //非自定义样式消息/透传/前台时的通知，通知栏显示业务端自行处理
        Logger.debug("$logTag onPushMessageReceived//非自定义样式消息/透传/前台时的通知，通知栏显示业务端自行处理");
        // Each entry of the extra data is logged at info level, one line per key.
        if (msgData != null) {
            for (entry in msgData.entries) {
                Logger.info("$logTag onPushMessageReceived msgData: key = ${entry.key},value = ${entry.value}");
            }
        }
    }
}
