/*
 * Implements every PlayerListener method with an empty body, so a subclass overrides only what it
 * needs. Each override stays open, and because the bodies are empty an override need not call
 * super.
 */
package vodplayer

import vod.cache.PlayerListener

/** A player listener that ignores every report; subclasses override the ones they need. */
open class SimpleVodPlayerListener : PlayerListener {
    override fun handleBuffering(position: Long, url: String?) {}
    override fun onCacheProgressUpdate(duration: Int, progress: Int) {}
    /**
     * Errors are ignored as well, so a subclass that does not override this loses them without any
     * sign.
     */
    override fun onError(url: String, what: Int, extra: Int) {}
    override fun onVideoPlayStart() {}
    override fun onPlayerPlayCompletion(position: Long, duration: Long) {}
    override fun onDuration(duration: Long) {}
    override fun onBufferEnd() {}
    override fun onBufferStart() {}
    override fun onVideoResume() {}
    override fun onVideoWidthHeight(width: Long, height: Long) {}
    override fun onVideoStop() {}
    override fun onFirstFrameShow(position: Long, duration: Long) {}
    override fun onVideoPause() {}
    override fun onMetaInfoShow(info: String?) {}
    override fun onVideoLoadStart() {}
    override fun onVideoLoadFinished() {}
    override fun onRepeatlyPlayVideo(position: Long, duration: Long, repeatCount: Long) {}
    override fun onProgressUpdate(duration: Int, position: Int) {}
    override fun onErrorRetry(url: String?) {}
}
