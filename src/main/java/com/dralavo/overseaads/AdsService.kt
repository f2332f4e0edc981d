package com.dralavo.overseaads

import android.app.Activity
import android.app.Application
import com.ad.admob.GpAdIds
import com.app.ads.AdsCallback
import tv.athena.annotation.ProguardKeepClass

/** 广告服务 */
@ProguardKeepClass
interface AdsService {

    /** AdMob 广告 ID */
    val admobIds: GpAdIds?

    /** 配置初始化必要信息 */
    fun initAdsConfiguration(application: Application, agent: String?, adMobConfig: GpAdIds?)

    /** 预加载广告 */
    fun preloadAds(adId: String?, preloadKey: String?)

    /** 展示广告 */
    fun showAds(activity: Activity, agent: String?, adId: String?, preloadKey: String?, listener: AdsCallback?)

    /** 判断广告是否加载成功 */
    fun isAdHadLoaded(adId: String?): Boolean

    /** 当前的广告回调为空 */
    fun onDestroyAdListener()

}
