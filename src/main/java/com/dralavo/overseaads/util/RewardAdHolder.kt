/*
 * Shared rewarded ad and listener, read by RewardAdLegacyListener on each event.
 */
package com.dralavo.overseaads.util

import app.permission.StringCallback

internal object RewardAdHolder {

    var rewardedVideoAd: com.facebook.ads.RewardedVideoAd? = null
    var listener: StringCallback? = null
}
