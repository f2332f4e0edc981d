/*
 * Linear layout manager whose smooth scroll brings the target item to the middle of the
 * RecyclerView instead of merely into view. smoothScrollToPosition builds a CenterSmoothScroller
 * for the requested position and starts it, and that scroller supplies both the centering offset
 * and a density-based speed.
 */
package com.bi.minivideo.main.camera.localvideo

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // 让目标项的中心与容器中心对齐
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Worked example: box 0..1000 and view 100..300 give 500 - 200 = 300, so the view is
            // shifted 300 pixels toward the end; snapPreference is ignored.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // Milliseconds per pixel shrink as density grows: 480 dpi gives about 0.21; without
            // display metrics the divisor falls back to 25, giving 4.
            return 100f / (displayMetrics?.densityDpi ?: 25)
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = CenterSmoothScroller(recyclerView!!.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

}
