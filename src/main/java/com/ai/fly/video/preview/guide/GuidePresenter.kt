/*
 * Shows two first-use hints over the feed, each gated by its own flag in private
 * SharedPreferences. Construction decides right away whether to show the swipe overlay. The host
 * later calls showShareGuide with the playing position, and release when it is done. The overlay's
 * first touch-down removes it and records the swipe flag. The share flag is recorded as soon as
 * its animation starts.
 */
package com.ai.fly.video.preview.guide

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView

/**
 * The feed's first-use guides: the share button pulses once, on the first moment played past
 * [SHARE_GUIDE_AFTER_MS], and the swipe guide covers the pager until it is touched, once per install.
 */
class GuidePresenter(private val activity: FragmentActivity?, private val pager: ViewPager2?, private val source: String?) {

    fun interface DrawableCallback {
        fun onLoaded(drawable: SVGADrawable)
    }

    private val prefs = activity?.getSharedPreferences("moment_preview_guide", Context.MODE_PRIVATE)
    private var guideView: PreviewGuideView? = null
    private var shareGuideView: SVGAImageView? = null

    init {
        // A null prefs makes the comparison false, so without an activity the overlay is never
        // shown.
        if (activity != null && pager != null && prefs?.getBoolean(KEY_SWIPE, false) == false) {
            showSwipeGuide(activity)
        }
    }

    private fun showSwipeGuide(activity: FragmentActivity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        guideView = PreviewGuideView(activity).apply {
            setBackgroundColor(0x66000000)
            // The flag is written only here, so a release without a touch leaves the overlay due
            // again on the next construction.
            onTouchDown = { hideSwipeGuide() }
            content.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private fun hideSwipeGuide() {
        guideView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        guideView = null
        prefs?.edit()?.putBoolean(KEY_SWIPE, true)?.apply()
    }

    /** Starts the share button's animation once, when enabled, after the moment played long enough. */
    fun showShareGuide(view: SVGAImageView?, momentId: Long, positionMs: Int, enabled: Boolean) {
        if (!enabled || view == null || positionMs < SHARE_GUIDE_AFTER_MS) return
        // Returns when prefs is null or the flag is already set; past this line prefs is
        // smart-cast to non-null.
        if (prefs?.getBoolean(KEY_SHARE, false) != false) return
        prefs.edit().putBoolean(KEY_SHARE, true).putLong(KEY_SHARE_MOMENT, momentId).apply()
        shareGuideView = view
        view.visibility = View.VISIBLE
        // Plays three loops.
        view.loops = 3
        view.startAnimation()
    }

    fun release() {
        shareGuideView?.stopAnimation()
        shareGuideView = null
        guideView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        guideView = null
    }

    companion object {
        /**
         * Example: a positionMs of 4999 returns early, while 5000 passes the check.
         */
        const val SHARE_GUIDE_AFTER_MS = 5000
        private const val KEY_SWIPE = "swipe_guide_shown"
        private const val KEY_SHARE = "share_guide_shown"
        private const val KEY_SHARE_MOMENT = "share_guide_moment"
    }
}
