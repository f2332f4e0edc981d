package app.permission

/**
 * Listener of a rewarded ad; every method receives the possibly null ad id.
 */
interface StringCallback {
    fun onAdLoaded(adId: String?)
    fun onAdLoadFailed(adId: String?, code: String, errorMessage: String?)
    fun onAdOpened(adId: String?)
    fun onAdFailedToShow(adId: String?, errorMessage: String?, code: String)
    fun onUserEarnedReward(adId: String?)
    fun onClosed(adId: String?)
}
