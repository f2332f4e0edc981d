/*
 * Adapts PlayerController onto the app-open ad manager singleton. setSource loads an ad and
 * records the id with AdTracker, isPlaying reports whether an ad is ready, setListener shows it,
 * and release destroys it.
 */
package quadalin

import app.player.PlayerController
import app.player.PlayerListener
import app.ads.tracker.AdTracker
import com.dralavo.toponads.util.TopOnAppOpenManager

internal class AppOpenAdServiceImpl : PlayerController {
    override fun setSource(adId: String) {
        TopOnAppOpenManager.instance.loadAd(adId)
        AdTracker.track(adId)
    }

    override fun isPlaying(): Boolean {
        return TopOnAppOpenManager.instance.isAdAvailable()
    }

    override fun setListener(listener: PlayerListener?) {
        TopOnAppOpenManager.instance.showAd(listener)
    }

    override fun release() {
        TopOnAppOpenManager.instance.destroy()
    }
}
