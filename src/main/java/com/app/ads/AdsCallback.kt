package com.app.ads

/** The listener that `com.dralavo.overseaads.AdsService.showAds` takes; nothing implements that service or calls it. */
interface AdsCallback
