/*
 * A LinearLayoutManager that logs and swallows exceptions from prefetching and layout, can skip
 * restoring saved state, and smooth scrolls at a fixed speed. Both constructors compute
 * scrollSpeed in milliseconds per pixel from the screen density. When a scroll would take long and
 * the list is already well past its top, the scroll is shortened to a fixed brief duration.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ContentLinearLayoutManager : LinearLayoutManager {
    private var restoreDisabled = false
    private val TIME_THRESHOLD = 200 // ms
    private val FAST_SCROLL_TIME = 10 // ms
    private val POSITION_THRESHOLD = 10
    private var scrollSpeed = 0f

    constructor(context: Context) : super(context) {
        // 25ms per inch divided by dots per inch; at 480dpi this is about 0.052ms per pixel.
        scrollSpeed = MILLISECONDS_PER_INCH / context.resources.displayMetrics.densityDpi
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        scrollSpeed = MILLISECONDS_PER_INCH / context.resources.displayMetrics.densityDpi
    }

    override fun collectAdjacentPrefetchPositions(dx: Int, dy: Int, state: RecyclerView.State?, registry: LayoutPrefetchRegistry?) {
        // A failing prefetch is only logged, so that prefetch pass is dropped and no crash
        // follows.
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, registry)
        } catch (e: Exception) {
            Log.w("LinearLayoutManager", "collectAdjacentPrefetchPositionsre")
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // The exception is logged with its stack trace instead of propagating out of the
            // layout pass.
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Log.e("LinearLayoutManager", "onLayoutChildren", e)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // While restoreDisabled is true, the saved scroll position is ignored.
        if (!restoreDisabled) {
            super.onRestoreInstanceState(state)
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            protected override fun calculateTimeForScrolling(dx: Int): Int {
                // E.g. 5000px at 480dpi gives ceil(5000 * 0.052) = 261ms; that is over 200, so if
                // the first visible item is past position 10 the scroll lasts 10ms.
                val time = Math.ceil(abs(dx).toDouble() * scrollSpeed).toInt()
                return if (time > TIME_THRESHOLD &&
                    findFirstVisibleItemPosition() > POSITION_THRESHOLD
                ) {
                    FAST_SCROLL_TIME
                } else {
                    time
                }
            }
        }
        // The scroller stops once this adapter position is laid out in view.
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 25f
    }
}
