/*
 * Supplies an ad SDK with the application context, an app key and id read from string resources, a
 * remote-config switch, and one lazily created message sink and ad source per instance. getSink
 * and getConfig both lock on the ContextProvider class object, so the first caller creates each
 * object and later callers get the same one.
 */
package com.ai.fly.biz.main

import app.context.ContextProvider
import app.context.MessageSink
import adsource.AdSource
import android.app.Application
import android.content.Context
import com.ai.fly.R
import com.dralavo.config.RemoteConfigCenter

class AdConfigImpl(val application: Application) : ContextProvider {

    override fun getContext(): Context {
        return application
    }

    override fun getAppKey(): String {
        return application.getString(R.string.topon_appkey)
    }

    override fun getAppId(): String {
        return application.getString(R.string.topon_appid)
    }


    // Remote switch for Facebook/AdMob click handling
    override fun isReady(): Boolean {
        // A missing key reads as false, so the switch stays off until remote config sets it.
        return RemoteConfigCenter.getBoolean("facebook_admob_click_switch", false)
    }

    override fun getSink(): MessageSink? {
        synchronized(ContextProvider::class.java) {
            if (null == provider) {
                provider = LogRouter();
            }
        }
        return provider
    }

    override fun getConfig(): AdSource? {
        synchronized(ContextProvider::class.java) {
            if (null == adSource) {
                adSource = AdEventReporter()
            }
        }
        return adSource
    }


    companion object Marker {
    }

    /**
     * Both fields start null and are set once, inside the shared class-level lock.
     */
    private var provider: MessageSink? = null
    private var adSource: AdSource? = null
}
