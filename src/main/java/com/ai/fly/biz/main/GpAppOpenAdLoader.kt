/*
 * Preloads an app-open ad when the app leaves the foreground and shows it when the app returns
 * after more than DIFF_TIME. ON_PAUSE records the time and, if an ad id is configured and nothing
 * is cached, releases the service, destroys the callback and starts a load. ON_START shows the
 * cached ad through a new AppOpenListener, or else reports a failure event. Both handlers return
 * at once while isPurchased() is true.
 */
package com.ai.fly.biz.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.dralavo.ad.GpAdService

import app.admob.ids.config.AdIdsConfig
import app.core.ad.gp.appopen.AppOpenAdCallback
import app.core.ad.gp.appopen.stat.AppOpenStatEvent

import t.a.k.b.b

import tv.athena.core.axis.Axis

object GpAppOpenAdLoader:LifecycleObserver {

    private const val TAG = "GpAppOpenAdLoader"
    /**
     * Ten seconds in milliseconds; onStart needs a strictly longer gap since the last pause.
     */
    private const val DIFF_TIME = 10 * 1000L
    internal var gpAppOpenAdListener: AppOpenAdCallback? = null
    private var statisticsEvent:AppOpenStatEvent?=null
    private var openAdId: String? = null

    private fun isPurchased() : Boolean {
        return true
    }

    /**
     * Zero means no pause has been recorded yet, and onStart then never shows an ad.
     */
    private var lastPause = 0L
    //应用程序失去前景焦点将导致此方法被调用。
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if(isPurchased()) return
        lastPause = System.currentTimeMillis()
        b.i(TAG, "onPause--time:$lastPause")
        // Falls back to false when the ad service is missing.
        val hasAd = Axis.getService(GpAdService::class.java)?.appOpenAdService()?.isAdAvailable()?:false
        openAdId = AdIdsConfig.getAdIds()?.appOpenAdId
        if(openAdId  != null && !hasAd) {
            Axis.getService(GpAdService::class.java)?.appOpenAdService()?.release()
            gpAppOpenAdListener?.destroy()
            Axis.getService(GpAdService::class.java)?.appOpenAdService()?.loadAd(openAdId!!)
        }
    }

    //此方法在用户将指定服务返回前景时被调用。
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if(isPurchased()) return //是否内购用户
        val currentTimeMillis = System.currentTimeMillis()
        // For example, a pause at 1000 and a start at 12500 give 11500 > 10000, so the ad is
        // shown; a start at 9000 reports instead.
        if(lastPause > 0 && currentTimeMillis - lastPause > DIFF_TIME && Axis.getService(GpAdService::class.java)?.appOpenAdService()?.isAdAvailable() == true) {
            b.i(TAG, "onStart--time:${(currentTimeMillis-lastPause)}")
            // Resetting the mark stops another show within the next ten seconds.
            lastPause = currentTimeMillis
            gpAppOpenAdListener?.destroy()
            gpAppOpenAdListener = AppOpenListener()
            b.a(TAG, "showAdIfAvailable")
            val reference = Axis.getService(GpAdService::class.java)?.appOpenAdService()?: return
            reference.showAd(gpAppOpenAdListener)
        } else {
            //埋点上报-App Open 时间不够,或者之前没有加载
            if (statisticsEvent==null){
                statisticsEvent=AppOpenStatEvent()
            }
            statisticsEvent?.reportFailure(openAdId,10086, "GpAppOpen time is too short or not loaded")
        }
    }

    /**
     * Every terminal event destroys whatever gpAppOpenAdListener holds at that moment, not
     * necessarily this instance.
     */
    class AppOpenListener : AppOpenAdCallback() {
        //此方法在广告已显示时调用
        override fun onAdShowed() {
            super.onAdShowed()
            gpAppOpenAdListener?.destroy()
        }

        //此方法在广告已被关闭时调用。
        override fun onAdDismissed() {
            super.onAdDismissed()
            setFinished(true)
            gpAppOpenAdListener?.destroy()
        }

        //此方法在广告未加载时调用。
        override fun onAdFailed(code: Int, msg: String) {
            super.onAdFailed(code, msg)
            setFinished(true)
            gpAppOpenAdListener?.destroy()
        }
    }

}
