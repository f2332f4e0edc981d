package com.ai.fly.commopt

/** The operation popups that the server sets for this device (image, two-button, upgrade prompt). */
interface CommOptExtService {
    /** Asks the server for this device's popups and shows them over the app's current screen. */
    fun checkAppShadowShow()
}
