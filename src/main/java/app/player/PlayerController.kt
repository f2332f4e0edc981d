package app.player

/**
 * The app-open ad service of the ad layer: setSource loads, isPlaying tells that an ad is ready,
 * setListener shows it, release drops it.
 */
interface PlayerController {
    fun setSource(adId: String)
    fun isPlaying(): Boolean
    fun setListener(listener: PlayerListener?)
    fun release()
}
