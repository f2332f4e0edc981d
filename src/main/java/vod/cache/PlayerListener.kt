/*
 * Declares the callbacks a player sends; CompositeCallback fans them out and
 * SimpleVodPlayerListener gives empty defaults, so a method added here must be added to both.
 */
package vod.cache

/** What a player reports about the video it plays: loading, buffering, frames, progress, pause, stop and errors. */
interface PlayerListener {
    fun handleBuffering(position: Long, url: String?)
    fun onCacheProgressUpdate(duration: Int, progress: Int)
    fun onError(url: String, what: Int, extra: Int)
    fun onVideoPlayStart()
    fun onPlayerPlayCompletion(position: Long, duration: Long)
    fun onDuration(duration: Long)
    fun onBufferEnd()
    fun onBufferStart()
    fun onVideoResume()
    fun onVideoWidthHeight(width: Long, height: Long)
    fun onVideoStop()
    fun onFirstFrameShow(position: Long, duration: Long)
    fun onVideoPause()
    fun onMetaInfoShow(info: String?)
    fun onVideoLoadStart()
    fun onVideoLoadFinished()
    fun onRepeatlyPlayVideo(position: Long, duration: Long, repeatCount: Long)
    /**
     * Progress comes as Int here and in onCacheProgressUpdate, unlike the Long positions and
     * durations of the other calls.
     */
    fun onProgressUpdate(duration: Int, position: Int)
    fun onErrorRetry(url: String?)
}
