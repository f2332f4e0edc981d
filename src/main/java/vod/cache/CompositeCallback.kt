/*
 * Fans one player's reports out to several PlayerListener objects: each override calls the same
 * method, with the same arguments, on every listener in the order they were passed. The list is
 * fixed at construction. A listener that throws stops the report from reaching those after it.
 */
package vod.cache

/** Passes each playback report on to all of its listeners, in order. */
class CompositeCallback(vararg listeners: PlayerListener) : PlayerListener {
    /**
     * toList copies the vararg array, so later writes to that array are not seen; with no
     * listeners, every report is dropped.
     */
    private val all = listeners.toList()

    override fun handleBuffering(position: Long, url: String?) = all.forEach { it.handleBuffering(position, url) }
    override fun onCacheProgressUpdate(duration: Int, progress: Int) = all.forEach { it.onCacheProgressUpdate(duration, progress) }
    /**
     * url must be non-null here, unlike in handleBuffering and onErrorRetry.
     */
    override fun onError(url: String, what: Int, extra: Int) = all.forEach { it.onError(url, what, extra) }
    override fun onVideoPlayStart() = all.forEach { it.onVideoPlayStart() }
    override fun onPlayerPlayCompletion(position: Long, duration: Long) = all.forEach { it.onPlayerPlayCompletion(position, duration) }
    override fun onDuration(duration: Long) = all.forEach { it.onDuration(duration) }
    override fun onBufferEnd() = all.forEach { it.onBufferEnd() }
    override fun onBufferStart() = all.forEach { it.onBufferStart() }
    override fun onVideoResume() = all.forEach { it.onVideoResume() }
    override fun onVideoWidthHeight(width: Long, height: Long) = all.forEach { it.onVideoWidthHeight(width, height) }
    override fun onVideoStop() = all.forEach { it.onVideoStop() }
    override fun onFirstFrameShow(position: Long, duration: Long) = all.forEach { it.onFirstFrameShow(position, duration) }
    override fun onVideoPause() = all.forEach { it.onVideoPause() }
    override fun onMetaInfoShow(info: String?) = all.forEach { it.onMetaInfoShow(info) }
    override fun onVideoLoadStart() = all.forEach { it.onVideoLoadStart() }
    override fun onVideoLoadFinished() = all.forEach { it.onVideoLoadFinished() }
    override fun onRepeatlyPlayVideo(position: Long, duration: Long, repeatCount: Long) =
        all.forEach { it.onRepeatlyPlayVideo(position, duration, repeatCount) }
    override fun onProgressUpdate(duration: Int, position: Int) = all.forEach { it.onProgressUpdate(duration, position) }
    override fun onErrorRetry(url: String?) = all.forEach { it.onErrorRetry(url) }
}
