/*
 * Tracks which RecyclerView positions become completely visible during scrolling and reports
 * batches of material ids to a statistics service. Scroll callbacks work out the fully visible
 * position range and pass the positions outside the previous range to the attached listener. Ids
 * come back through addPendingIds, as IdsSubmitter shows. Pending ids are kept in preferences
 * until they are reported. They are flushed at once when the batch reaches the max page size, and
 * otherwise once page-size seconds have passed since the last report. attach first reports any ids
 * left in preferences and then starts listening; detach stops listening.
 */
package com.ai.fly.material.home

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.commopt.PhpStatisticsService
import com.ai.fly.utils.CommonUtils2
import com.dralavo.commonutil.util.PrefsUtil
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.ReplaySubject
import tv.athena.core.axis.Axis
import java.util.HashMap
import java.util.HashSet
import kotlin.math.max
import kotlin.math.min

class MaterialShowEvaluator(recyclerView: RecyclerView) {

    /**
     * 报曝光的范围
     */
    private class IdRange {
        /**
         * -1 marks an unset bound. RecyclerView.NO_POSITION is also -1, so "nothing fully visible"
         * leaves the range unset.
         */
        var start = -1
        var end = -1

        /**
         * Inclusive at both ends. For example, 3..6 contains 3 and 6.
         */
        fun contains(id: Int) = id in start..end

        fun isSet() = start != -1 && end != -1

        fun reset() {
            start = -1
            end = -1
        }

        fun setRange(newStart: Int, newEnd: Int) {
            start = newStart
            end = newEnd
        }

        fun copyFrom(the: IdRange) {
            start = the.start
            end = the.end
        }

        // 收集本范围内、但不在target范围内的id
        fun collectMissingInto(target: IdRange, ids: MutableSet<Int>) {
            // The set is cleared on every call, so it holds only this call's result. For example,
            // a previous range of 3..6 and a new one of 5..9 give {7, 8, 9}. An unset range gives
            // an empty set.
            ids.clear()
            if (!isSet()) return
            val start = start
            val end = end
            if (start in start..end) {
                (start..end).forEach {
                    if (!target.contains(it)) ids.add(it)
                }
            }
        }
    }

    // 当前所有的报曝光的范围
    private val shownRange = IdRange()

    // 当前可视区域范围
    private val visibleRange = IdRange()
    /**
     * The listener receives this same instance, and the next scroll computation clears it.
     */
    private val newlyVisibleIds = HashSet<Int>()
    private val pendingIds = mutableListOf<Int>()
    /**
     * Posted runnables carry what 0, so removeMessages(0) in addPendingIds cancels the flush that
     * was scheduled before.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var disposable: Disposable? = null
    private var idSubject: ReplaySubject<List<Int>>? = null
    private var recyclerView: RecyclerView? = recyclerView
    private var firstVisiblePosition = 0
    private var lastVisiblePosition = 0
    private var layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
    private var listener: IdsListener? = null
    private var lastReportTime = 0L

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Updates from the settling part of a fling are skipped. The idle state change then
            // computes the final range.
            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                notifyVisibleIds()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifyVisibleIds()
            }
        }
    }

    interface IdsListener {
        fun onIdsVisible(list: Set<Int>?)
    }

    private fun notifyVisibleIds() {
        val allNeedNotifyIds = computeVisibleIds()
        if (allNeedNotifyIds.isEmpty()) return
        for (id in allNeedNotifyIds) {
        }
        listener?.onIdsVisible(allNeedNotifyIds)
    }

    // 攒够一批立即上报，否则缓存并在上报间隔到期后上报
    @Synchronized
    internal fun addPendingIds(ids: List<Int>) {
        if (ids.isEmpty()) return
        pendingIds.addAll(ids)
        handler.removeMessages(0)
        // If getPageSize() returns 5 and the last report was 2000ms ago, the delay is 3000ms. If
        // it was 6000ms ago, the flush is posted with no delay.
        if (pendingIds.size >= CommonUtils2.getMaxPageSize()) {
            flushPendingIds()
        } else {
            // The whole pending list is written on each call, so ids not yet sent can still be
            // reported by the next attach.
            PrefsUtil.putString(KEY_CACHE_MATERIAL_ID, joinIds(pendingIds))
            val delayTime = if (System.currentTimeMillis() - lastReportTime >= (CommonUtils2.getPageSize() * 1000L)) {
                    0L
                } else {
                    (CommonUtils2.getPageSize() * 1000L) - (System.currentTimeMillis() - lastReportTime) }
            handler.postDelayed({
                flushPendingIds()
            }, delayTime)
        }
    }

    /**
     * [3, 7, 9] becomes "3,7,9", and an empty list becomes "", which reportIds ignores.
     */
    private fun joinIds(ids: List<Int>): String {
        val idStr = StringBuffer()
        var first = true
        for (id in ids) {
            if (first) {
                first = false
            } else {
                idStr.append(",")
            }
            idStr.append(id)
        }
        return idStr.toString()
    }

    private fun computeVisibleIds(): Set<Int> {
        // Only fully visible items count. Both calls return -1 when no item is fully visible.
        firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()

        // min and max keep start ≤ end even if the layout manager returns the positions in reverse
        // order.
        val start = min(firstVisiblePosition, lastVisiblePosition)
        val end = max(firstVisiblePosition, lastVisiblePosition)
        visibleRange.setRange(start, end)

        visibleRange.collectMissingInto(shownRange, newlyVisibleIds)

        // The next pass compares against this range, so a position that scrolls out of view and
        // back in is reported again.
        shownRange.copyFrom(visibleRange)
        return newlyVisibleIds
    }

    fun flushPendingIds() {
        if (pendingIds.isEmpty()) return
        reportIds(joinIds(pendingIds))
        pendingIds.clear()
    }

    private fun reportIds(ids: String?) {
        if (ids.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        params["Ids"] = ids
        Axis.getService(PhpStatisticsService::class.java)
                ?.onEvent("MaterialShowReport", params)
        // The time is recorded even when no statistics service is registered.
        lastReportTime = System.currentTimeMillis()
        // The reported ids are no longer pending, so the persisted copy is cleared.
        PrefsUtil.putString(KEY_CACHE_MATERIAL_ID, "")
    }

    fun submitNullableIds(ids: List<Int>?) {
        if (ids.isNullOrEmpty()) return
        addPendingIds(ids)
    }

    fun resetRanges() {
        shownRange.reset()
        visibleRange.reset()
    }

    fun attach(listener: IdsListener) {
        // Defaults to "", which reportIds skips, so nothing is sent when no ids were cached.
        val ids = PrefsUtil.getString(KEY_CACHE_MATERIAL_ID, "")
        reportIds(ids)
        this.listener = listener
        this.recyclerView?.addOnScrollListener(scrollListener)
    }

    fun detach() {
        listener = null
        recyclerView?.removeOnScrollListener(scrollListener)
        disposable?.dispose()
    }

    companion object {
        private const val KEY_CACHE_MATERIAL_ID = "KEY_CACHE_MATERIAL_ID"
    }
}
