/*
 * Holds the channel module's settings as one serializable object with mutable fields and defaults.
 * These cover a debug flag, an activity theme, the ChannelApi implementation class, an optional
 * statistic reporter class, device and locale strings, a cache directory and a store deep link.
 */
package com.obdelia.luluchatchannel.service

import app.channel.api.ChannelApi
import app.channel.api.ChannelApiImpl
import app.channel2.StatisticReporter
import com.obdelia.luluchatchannel.R
import java.io.Serializable

/**
 * Serializable, so every field added here must itself be serializable for the object to stay
 * serializable.
 */
class ChannelOption : Serializable {

    var isDebug = false

    var activityThemeStyle: Int = R.style.ChannelAppTheme

    // 根据需要修改 channelService
    var channelService: Class<out ChannelApi> = ChannelApiImpl::class.java

    // 根据需要修改 statisticClass
    var statisticClass: Class<out StatisticReporter>? = null

    var deviceId: String? = null
    var agent: String? = null
    var country: String? = null
    var version: String? = null
    var gslbAppId: String? = null
    var cacheDir: String? = null

    var gpDeepLink = "https://go.onelink.me/APP_ID/LINK_ID"
}
