package com.dralavo.overseaads.util

import app.callback.IntCallback

/**
 * Shared state read by RewardAdLegacyListener, and null fields silently drop its events.
 */
internal object RewardAdHolder {

    var rewardedVideoAd: com.facebook.ads.RewardedVideoAd? = null
    var listener: IntCallback? = null
}
