/*
 * Tracks which items of a two-span staggered grid newly become completely visible while the list
 * scrolls, and reports exposure ids as statistics. setListener attaches a scroll listener that
 * calls notifyListener when scrolling goes idle and on each scroll that is not settling.
 * computeVisiblePositions builds the current span of completely visible positions and diffs it
 * against the previous span, so the listener hears only about positions that were not in view last
 * time. resetRanges clears both spans, so every position visible at the next check is reported
 * again.
 */
package com.obdelia.luluchatchannel.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.channel2.ChannelManager
import kotlin.math.max
import kotlin.math.min

class VideoShowEvaluator(var recyclerView: RecyclerView? = null) {

    companion object

    private var positionListener: PositionListener? = null

    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyListener()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Skipping the settling phase keeps a fling from reporting each frame; the idle
                // callback above reports where the fling ends.
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                    notifyListener()
                }
            }
        }

    /**
     * Read once at construction, so the RecyclerView must already have a
     * StaggeredGridLayoutManager. Another layout manager type makes this cast throw, and replacing
     * the layout manager later is not seen here.
     */
    private var layoutManager: StaggeredGridLayoutManager? =
        (recyclerView?.layoutManager as StaggeredGridLayoutManager?)

    private val lastRange: PositionRange = PositionRange()
    private val currentRange: PositionRange = PositionRange()

    /**
     * Reused on every computation and handed straight to the listener, so its contents change on
     * the next scroll event.
     */
    private val visiblePositions: MutableSet<Int> = HashSet()

    /**
     * StaggeredGridLayoutManager fills one entry per span and rejects arrays shorter than its span
     * count, so these sizes assume two spans.
     */
    private val firstPositions = IntArray(2)
    private val lastPositions = IntArray(2)

    private fun notifyListener() {
        val positions = computeVisiblePositions()
        // Nothing new came into view, or the range was unset, so the listener is not called.
        if (positions.isEmpty()) return
        positionListener?.onPositionsChanged(positions)
    }

    private fun computeVisiblePositions(): Set<Int> {
        layoutManager?.findFirstCompletelyVisibleItemPositions(firstPositions)
        layoutManager?.findLastCompletelyVisibleItemPositions(lastPositions)

        // Each span has its own first and last positions, so the range spans all four values; e.g.
        // first [2,3] and last [7,6] give 2..7. If a span has no completely visible item its entry
        // is -1, start becomes -1 and the range counts as unset.
        val first = min(
            firstPositions[0],
            min(
                firstPositions[1],
                min(
                    lastPositions[0],
                    lastPositions[1]
                )
            )
        )

        val last = max(
            firstPositions[0],
            max(
                firstPositions[1],
                max(
                    lastPositions[0],
                    lastPositions[1]
                )
            )
        )

        currentRange.set(first, last)

        // Only positions absent from the previous range are kept; e.g. previous 2..7 and current
        // 4..9 give {8, 9}.
        currentRange.collectMissing(lastRange, visiblePositions)
        // An unset result does not overwrite the previous range, so the next valid range is still
        // compared with the last valid one.
        if (currentRange.isSet) lastRange.copyFrom(currentRange)
        return visiblePositions
    }


    // 上报曝光事件
    fun reportExposure(ids: List<Long>?) {
        // Null or empty lists send nothing; the ids go out as one comma-joined value under key1.
        if (ids != null && ids.isNotEmpty()) {
            ChannelManager.getStatisticReporter()?.report(
                "50001",
                "0004",
                hashMapOf(Pair("key1", ids.joinToString(",")))
            )
        }
    }

    fun resetRanges() {
        lastRange.clear()
        currentRange.clear()
    }

    fun setListener(listener: PositionListener) {
        this.positionListener = listener
        recyclerView?.addOnScrollListener(scrollListener)
    }

    fun clearListener() {
        this.positionListener = null
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    class PositionRange {
        var start = -1
        var end = -1

        fun contains(position: Int): Boolean {
            return position in start..end
        }

        /**
         * Clears the target first, so it holds only this call's result; an unset range yields an
         * empty set.
         */
        fun collectMissing(range: PositionRange, positions: MutableSet<Int>) {
            positions.clear()
            if (!isSet) return

            for (i in start..end) {
                val contains: Boolean = range.contains(i)
                if (contains) {
                    continue
                }
                positions.add(i)
            }
        }

        /**
         * -1 in either bound marks the range as unset; clear() restores that state.
         */
        val isSet: Boolean
            get() = start != -1 && end != -1

        fun clear() {
            start = -1
            end = -1
        }

        fun set(start: Int, end: Int) {
            this.start = start
            this.end = end
        }

        fun copyFrom(other: PositionRange) {
            this.start = other.start
            this.end = other.end
        }

    }

    interface PositionListener {
        fun onPositionsChanged(positions: Set<Int>)
    }

}
