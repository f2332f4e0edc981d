package com.yy.bi.videoeditor.utils

import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean

object AdUtils {
    /** Whether using [bean] is gated by an ad (the app's interceptor decides). */
    @JvmStatic
    fun hasAd(bean: InputBean?): Boolean = AppServices.getInstance().adHelper.shouldIntercept(bean)

    /** Whether the ad is asked for on every use rather than once. */
    @JvmStatic
    fun isAdWatchable(bean: InputBean?): Boolean = hasAd(bean) && bean?.adEveryUse == true
}
