package app.permission

import android.app.Activity

/**
 * The rewarded-ad service of the ad layer: load calls back through a StringCallback, show shows a
 * loaded ad, loadAd loads and then shows at once.
 */
interface PermissionRequester {
    fun load(activity: Activity?, adId: String, adListener: StringCallback)
    fun show(activity: Activity?, adId: String?)
    fun loadAd(
        activity: Activity?,
        adId: String?,
        onResult: ((Boolean) -> Unit)?,
        onReward: (() -> Unit)?,
        onClosed: (() -> Unit)?
    )
    fun isAvailable(adId: String): Boolean
    fun release()

    fun loadRewardAd(activity: Activity?, adId: String, adListener: StringCallback) = load(activity, adId, adListener)

    fun showRewardAd(activity: Activity?, adId: String) = show(activity, adId)

    fun showRewardAd(
        activity: Activity?,
        adId: String?,
        onResult: ((Boolean) -> Unit)?,
        onReward: (() -> Unit)?,
        onClosed: (() -> Unit)?
    ) = loadAd(activity, adId, onResult, onReward, onClosed)
}
