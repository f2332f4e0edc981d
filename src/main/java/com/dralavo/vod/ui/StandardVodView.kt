/*
 * A full-size layout that inflates a player screen and toggles its cover, start button, spinners,
 * bottom progress bar and error views in response to player callbacks. Taps on the start button,
 * error image and video container are passed to viewAction, and are ignored while it is null. The
 * isPlaying flag is shared state: start, resume, first frame and buffer end set it true, while
 * pause, stop, error, retry and buffer start set it false. Child views are looked up by id through
 * open getters on every access, so subclasses can swap the layout and views. These getters and
 * layoutId run inside the base init block before any subclass property is initialised.
 */
package com.dralavo.vod.ui

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralavo.vod.R
import androidx.annotation.Keep
import com.obdelia.luluchatchannel.widget.VideoBufferLoadingView
import layout.VideoLayoutUtils
import vod.cache.PlayerListener
import vod.cache.ViewAction

/**
 * standard vod view
 */
@Suppress("LeakingThis")
open class StandardVodView @Keep @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RelativeLayout(context, attrs, defStyle), PlayerListener, View.OnClickListener {

    private val TAG = "StandardVodView"

    val DELAY_TIME = 3000L

    /**
     * Receives click events, and is passed the clicked view so the handler can tell which one was
     * tapped.
     */
    var viewAction: ViewAction? = null
    private var dataSource: String? = null
    var isPlaying: Boolean = false

    /**
     * When true, onVideoWidthHeight resizes every TextureView child of the video container to fit
     * the video; it is off by default.
     */
    var autoAdjustLayout = false

    init {
        // The layout is inflated before any listener is wired, because the click setup below finds
        // its views in the inflated tree.
        View.inflate(context, layoutId, this)

        layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        startView?.setOnClickListener(this)
        errorImageView?.setOnClickListener(this)

        val textureParent = textureParent

        // The container itself is clickable, so taps over the video reach onTextureClick.
        textureParent?.setOnClickListener(this)

        // Starts every instance in the stopped look: cover shown, everything else hidden.
        resetToStopped()
    }

    open val layoutId: Int
        get() = R.layout.standard_vod_layout

    /** the view for loading */
    open val bufferLoadingView: VideoBufferLoadingView?
        get() = findViewById(R.id.bufferLoadingView)

    /** the view for loading */
    open val pbLoadingView: View?
        get() = findViewById(R.id.loadingPb)

    /** 底部加载条 */
    open val bottomPbLoadingView: ProgressBar?
        get() = findViewById(R.id.bottomProgressbar)

    /**
     * Gives the same visible result as onFirstFrameShow but leaves isPlaying and the error views
     * unchanged.
     */
    open fun onChangeToSameUrl() {
        coverContainerView?.visibility = View.INVISIBLE
        textureParent?.visibility = View.VISIBLE
        startView?.visibility = View.INVISIBLE
    }

    /**
     * covers when first load
     */
    open val coverContainerView: ViewGroup?
        get() = findViewById(R.id.thumbRl)

    open val startView: PlayView?
        get() = findViewById(R.id.startIv)

    val textureParent: ViewGroup?
        get() = findViewById(R.id.surfaceContainer)

    open val errorImageView: ImageView?
        get() = findViewById(R.id.errorIv)

    open val errorTextView: TextView?
        get() = findViewById(R.id.errorTv)

    override fun handleBuffering(position: Long, url: String?) {

    }

    /**
     * 更新进度
     */
    override fun onCacheProgressUpdate(duration: Int, progress: Int) {
    }

    /**
     * If a subclass's onErrorAutoRetry returns true, nothing changes here; with the default false,
     * the error views are shown.
     */
    override fun onError(url: String, what: Int, extra: Int) {
        if (!onErrorAutoRetry(url, what, extra)) {
            startView?.visibility = View.INVISIBLE
            setErrorVisible(true)
            isPlaying = false
        }
    }

    override fun onVideoPlayStart() {
        isPlaying = true

        startView?.visibility = View.INVISIBLE
        bottomPbLoadingView?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v) {
            startView -> viewAction?.onStartClick(startView)
            errorImageView -> viewAction?.onErrorClick(errorImageView)
            textureParent -> viewAction?.onTextureClick(textureParent)
        }
    }

    override fun onPlayerPlayCompletion(position: Long, duration: Long) {
    }

    /**
     * This spinner stays up until onBufferEnd or resetToStopped hides it.
     */
    override fun onDuration(duration: Long) {
        pbLoadingView?.visibility = View.VISIBLE
    }

    /**
     * Mirrors onBufferStart step for step, swapping the spinners back for the bottom progress bar.
     */
    override fun onBufferEnd() {
        pbLoadingView?.visibility = View.INVISIBLE
        startView?.visibility = View.INVISIBLE
        bottomPbLoadingView?.visibility = View.VISIBLE
        hideBufferLoading()

        isPlaying = true
    }

    override fun onBufferStart() {
        pbLoadingView?.visibility = View.VISIBLE
        startView?.visibility = View.INVISIBLE
        bottomPbLoadingView?.visibility = View.INVISIBLE
        showBufferLoading()
        setErrorVisible(false)

        isPlaying = false
    }

    override fun onVideoResume() {
        isPlaying = true
        startView?.visibility = View.INVISIBLE
    }

    /**
     * Errors are cleared on every size report, even when no resize follows.
     */
    override fun onVideoWidthHeight(width: Long, height: Long) {
        setErrorVisible(false)

        if (!autoAdjustLayout || textureParent == null) return

        for (i in 0 until (textureParent?.childCount ?: 0)) {
            val child = textureParent?.getChildAt(i) ?: continue

            if (child !is TextureView) continue

            // Fits the video size into the container's current pixel size; if the container has
            // not been laid out yet, 0 by 0 is passed.
            val targetSize = VideoLayoutUtils.calculateFitSize(width.toInt(), height.toInt(),
                    textureParent?.width ?: 0, textureParent?.height ?: 0
            )

            val lp = child.layoutParams
            // The returned array holds the width at index 0 and the height at index 1.
            lp?.width = targetSize[0]
            lp?.height = targetSize[1]
            child.layoutParams = lp
        }
    }

    /**
     * Returns the views to their initial stopped look.
     */
    override fun onVideoStop() {
        resetToStopped()
        isPlaying = false
    }

    override fun onFirstFrameShow(position: Long, duration: Long) {
        isPlaying = true

        // Hiding the cover is what first reveals the video.
        coverContainerView?.visibility = View.INVISIBLE
        textureParent?.visibility = View.VISIBLE
        startView?.visibility = View.INVISIBLE
        setErrorVisible(false)
    }

    /**
     * Pausing does not make the start view visible here.
     */
    override fun onVideoPause() {
        startView?.pause()
        isPlaying = false
    }

    override fun onMetaInfoShow(info: String?) {

    }

    override fun onVideoLoadStart() {

    }

    override fun onVideoLoadFinished() {

    }

    fun setErrorVisible(b: Boolean) {
        errorImageView?.visibility = if (b) View.VISIBLE else View.INVISIBLE
        errorTextView?.visibility = if (b) View.VISIBLE else View.INVISIBLE
    }

    override fun onRepeatlyPlayVideo(position: Long, duration: Long, repeatCount: Long) {

    }

    override fun onProgressUpdate(duration: Int, position: Int) {
        if (bottomPbLoadingView?.visibility != View.VISIBLE) {
            bottomPbLoadingView?.visibility = View.VISIBLE
        }

        // Converts the position to a percentage: for example, duration 200000 and position 50000
        // give 25. A duration of 0 gives NaN (0) or Infinity (Int.MAX_VALUE) after toInt.
        bottomPbLoadingView?.progress = (position.toFloat() / duration.toFloat() * 100).toInt()
    }

    override fun onErrorRetry(url: String?) {
        isPlaying = false
    }

    /**
     * A hook for subclasses to retry by themselves; returning true suppresses the error display in
     * onError.
     */
    open fun onErrorAutoRetry(url: String, what: Int, extra: Int) = false

    fun showBufferLoading() {
        bufferLoadingView?.apply {
            visibility = View.VISIBLE
            startAnim()
        }
    }

    fun hideBufferLoading() {
        bufferLoadingView?.apply {
            visibility = View.INVISIBLE
            endAnim()
        }
    }

    /**
     * Replaces any previous cover; if the layout has no cover container, the view is not added.
     */
    fun addCoverView(coverView: View) {
        coverContainerView?.apply {
            removeAllViews()
            attachViewTo(this, coverView)
        }
    }

    /**
     * reset when is stopped
     */
    fun resetToStopped() {
        // Shows the cover over the video and hides the start view, spinners, progress bar, error
        // and buffer animation.
        coverContainerView?.visibility = View.VISIBLE
        startView?.visibility = View.INVISIBLE

        pbLoadingView?.visibility = View.INVISIBLE
        bottomPbLoadingView?.visibility = View.INVISIBLE

        setErrorVisible(false)

        hideBufferLoading()
    }

    fun attachViewTo(parent: ViewGroup, view: View) {
        val originParent = view.parent

        // Detaching first is required because addView throws if the child already has a parent.
        if (originParent != null && originParent is ViewGroup) {
            originParent.removeView(view)
        }

        parent.addView(view)
    }
}
