package quadalin

import app.player.PlayerController
import app.player.PlayerListener
import app.tracking.AdTracker
import com.dralavo.toponads.util.TopOnAppOpenManager

/**
 * Maps the player calls onto the shared app-open manager. setSource loads, isPlaying reports
 * availability, setListener shows the ad.
 */
internal class AppOpenAdServiceImpl : PlayerController {
    override fun setSource(adId: String) {
        TopOnAppOpenManager.getInstanceLazy().loadAd(adId)
        // Tracking runs after the load request has been issued.
        AdTracker.track(adId)
    }

    override fun isPlaying(): Boolean {
        return TopOnAppOpenManager.getInstanceLazy().isAdAvailable
    }

    override fun setListener(listener: PlayerListener?) {
        TopOnAppOpenManager.getInstanceLazy().showAd(listener)
    }

    override fun release() {
        TopOnAppOpenManager.getInstanceLazy().destroy()
    }
}
