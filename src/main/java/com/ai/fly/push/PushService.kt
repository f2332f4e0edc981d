/*
 * Declares the push operations that other modules reach through Axis: initialisation with an
 * optional config, account binding, token handling, screen actions and push-intent parsing.
 */
package com.ai.fly.push

import android.content.Context
import android.content.Intent
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface PushService {

    fun initPush(context: Context, config: PushServiceConfig?)

    fun bindAccount(uid: String)

    fun unBindAccount(uid: String?)

    fun getToken(): String?

    fun reportToken()

    fun clearToken()

    fun onScreenAction(context: Context, action: String)

    fun parseYYPushNotification(intent: Intent): Boolean

    fun actionHasPushTag(action: String): Boolean

}
