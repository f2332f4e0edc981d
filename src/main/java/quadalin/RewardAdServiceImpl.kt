/*
 * Adapts PermissionRequester onto the reward video manager. load preloads an ad for an id and
 * records that id with AdTracker, show displays it, and isAvailable checks whether it is loaded.
 * loadAd passes the result, reward and close callbacks straight through.
 */
package quadalin

import android.app.Activity
import app.permission.PermissionRequester
import app.permission.StringCallback
import app.ads.tracker.AdTracker
import com.dralavo.toponads.util.RewardVideoAdManager

internal class RewardAdServiceImpl : PermissionRequester {
    override fun load(
        activity: Activity?,
        adId: String,
        adListener: StringCallback
    ) {
        RewardVideoAdManager.preload(activity, adId, adListener)
        AdTracker.track(adId)
    }

    override fun show(activity: Activity?, adId: String?) {
        RewardVideoAdManager.show(activity, adId)
    }

    override fun loadAd(
        activity: Activity?,
        adId: String?,
        onResult: ((Boolean) -> Unit)?,
        onReward: (() -> Unit)?,
        onClosed: (() -> Unit)?
    ) {
        RewardVideoAdManager.loadAd(activity, adId, onResult, onReward, onClosed)
    }

    /**
     * Does nothing, since this class keeps no state of its own.
     */
    override fun release() {
    }

    override fun isAvailable(adId: String): Boolean {
        return RewardVideoAdManager.isLoaded(adId)
    }
}
