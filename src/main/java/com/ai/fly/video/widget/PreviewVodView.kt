package com.ai.fly.video.widget

import android.content.Context
import android.util.AttributeSet
import com.ai.fly.video.VideoCheckCallback
import com.dralavo.vod.ui.StandardVodView
import vod.cache.PlayerListener

/**
 * The feed's player view: on an error it first asks the page's callback to try another copy of
 * the video, and it passes the player's reports on to the page's like listener.
 */
class PreviewVodView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    StandardVodView(context, attrs, defStyle) {

    private var checkCallback: VideoCheckCallback? = null
    private var likeListener: PlayerListener? = null

    fun setVideoPlayerViewCallBack(callback: VideoCheckCallback?) {
        checkCallback = callback
    }

    fun setLickClickListener(listener: PlayerListener?) {
        likeListener = listener
    }

    /** True when the callback started another copy, so the error views stay hidden. */
    override fun onErrorAutoRetry(url: String, what: Int, extra: Int): Boolean =
        checkCallback?.check(url, what, extra) ?: false

    override fun onError(url: String, what: Int, extra: Int) {
        super.onError(url, what, extra)
        likeListener?.onError(url, what, extra)
    }

    override fun onFirstFrameShow(position: Long, duration: Long) {
        super.onFirstFrameShow(position, duration)
        likeListener?.onFirstFrameShow(position, duration)
    }

    override fun onVideoPause() {
        super.onVideoPause()
        likeListener?.onVideoPause()
    }

    override fun onVideoResume() {
        super.onVideoResume()
        likeListener?.onVideoResume()
    }
}
