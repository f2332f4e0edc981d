// Stand-in for the BannerViewPager library's view (not served on Maven Central): a ViewPager2 that pages through
// the adapter's data and, with auto play, moves one page every few seconds while looping; indicator and page
// style settings are taken and not drawn.
package com.zhpan.bannerview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val pager = ViewPager2(context).also { addView(it, LayoutParams(-1, -1)) }
    private var adapter: BaseBannerAdapter<T>? = null
    private var canLoop = false
    private var autoPlay = false
    private var looping = false
    private val next = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            if (!looping || count < 2) return
            // With looping on, this stub jumps from the last page back to page 0. The library's
            // adapter instead reports an enlarged item count when looping, so it keeps paging
            // forward.
            pager.currentItem = if (pager.currentItem + 1 < count) pager.currentItem + 1 else if (canLoop) 0 else pager.currentItem
            postDelayed(this, INTERVAL)
        }
    }

    fun setCanLoop(canLoop: Boolean) = apply { this.canLoop = canLoop }
    fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }
    /**
     * In this stub the indicator and page setters return the banner unchanged. The library's
     * BannerViewPager applies them to its indicator and to the page layout.
     */
    fun setIndicatorSliderColor(normal: Int, checked: Int) = this
    fun setIndicatorSlideMode(mode: Int) = this
    fun setIndicatorMargin(left: Int, top: Int, right: Int, bottom: Int) = this
    fun setIndicatorGravity(gravity: Int) = this
    fun setPageMargin(margin: Int) = this
    fun setRevealWidth(width: Int) = this
    fun setPageStyle(style: Int) = this
    fun setAdapter(adapter: BaseBannerAdapter<T>) = apply { this.adapter = adapter }

    fun create(data: List<T>?) {
        val a = adapter ?: return
        a.data = data ?: emptyList()
        pager.adapter = a
        if (autoPlay) startLoop()
    }

    fun startLoop() {
        if (!autoPlay || looping) return
        looping = true
        postDelayed(next, INTERVAL)
    }

    fun stopLoop() {
        looping = false
        removeCallbacks(next)
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL = 3000L
    }
}
