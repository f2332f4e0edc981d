/*
 * Exposes the push module through the PushService interface, registered via ServiceRegister, by
 * forwarding calls to PushManager, PushTokenStore and PushActionUtil. initPush stores the app
 * config in RuntimeConfigHolder before running PushManager.init2. Token handling is split:
 * getToken reads a "pushToken" preference, while clearToken removes per-provider entries from
 * PushTokenStore.
 */
package com.midaza.push

import android.content.Context
import android.content.Intent
import push.callback.PushConfig
import com.melvirex.vfly.PushService
import com.midaza.push.lockscreen.showCachedPushMsg
import prefs.PreferencesHelper
import app.runtime.RuntimeConfigHolder
import support.PushActionUtil
import support.PushTokenStore
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PushService::class)
class PushServiceImpl : PushService {
    override fun setLocation(cityName: String) {
        PushTokenStore.saveCity(cityName)
    }

    override fun initPush(
        context: Context,
        appConfig: PushConfig?
    ) {
        // Assigned before init2 so the holder already carries this config while initialization
        // runs.
        RuntimeConfigHolder.instance.delegate = appConfig
        PushManager.init2(context, appConfig)
    }

    override fun parseYYPushNotification(intent: Intent): Boolean {
        return PushManager.handleYYPushIntent(intent)
    }


    override fun actionHasPushTag(action: String): Boolean {
        return PushActionUtil.hasPushTag(action)
    }

    override fun bindAccount(uid: String) {
        return PushManager.bindAccount2(uid)
    }

    override fun reportTokenToVFly() {
        return PushManager.reportToken()
    }

    override fun unBindAccount(yyuid: String?) {
        return PushManager.unbindAccount(yyuid)
    }

    /**
     * 获取token
     */
    override fun getToken(): String? {
        // Returns an empty string when no "pushToken" value has been stored.
        val pref = PreferencesHelper.getPreferences(RuntimeConfigHolder.instance.context)
        return pref.getString("pushToken", "")
    }


    /**
     * 清除所有protider的token,本地缓存
     */
    override fun clearToken() {
        // Removes the cached token for the same ten provider names that reportToken lists. Only
        // local storage is touched here.
        PushTokenStore.removeToken("FCM")
        PushTokenStore.removeToken("Xiaomi")
        PushTokenStore.removeToken("HUAWEI")
        PushTokenStore.removeToken("Meizu")
        PushTokenStore.removeToken("vivo")
        PushTokenStore.removeToken("OPPO")
        PushTokenStore.removeToken("GeTui")
        PushTokenStore.removeToken("JiGuang")
        PushTokenStore.removeToken("Umeng")
        PushTokenStore.removeToken("yypush")
    }

    /**
     * android.intent.action.SCREEN_OFF 息屏
     */
    override fun onScreenAction(context: Context, action: String) {
        // Only a screen-off action shows the cached push message; every other action is ignored.
        if(action.equals("android.intent.action.SCREEN_OFF")){
            showCachedPushMsg(context);
        }
    }
}
