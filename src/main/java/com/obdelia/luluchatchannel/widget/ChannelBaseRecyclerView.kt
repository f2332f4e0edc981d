/*
 * Reports the first and last visible adapter positions whatever layout manager is attached. A
 * staggered grid gives one position per span, so the array is reduced to its minimum or maximum;
 * grid and linear managers answer directly, and any other manager yields 0. All three queries
 * throw a RuntimeException when no layout manager is set.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class ChannelBaseRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    /**
     * The array must not be empty; the staggered grid sizes it by spanCount, e.g. [4, 7, 6] gives
     * 7.
     */
    private fun maxValue(lastVisibleItemPositions: IntArray): Int {
        var max = lastVisibleItemPositions[0]
        for (value in lastVisibleItemPositions) {
            if (value >= max) {
                max = value
            }
        }
        return max
    }

    /**
     * Used for the first positions of each span; e.g. [3, 1, 2] gives 1.
     */
    private fun minValue(lastVisibleItemPositions: IntArray): Int {
        var min = lastVisibleItemPositions[0]
        for (value in lastVisibleItemPositions) {
            if (value < min) {
                min = value
            }
        }
        return min
    }

    /**
     * 获取第一个可见item的位置
     */
    fun firstVisibleItemPosition(): Int {
        // The exception is thrown only when no layout manager is attached at all.
        val manager: LayoutManager = layoutManager
            ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
        return when (manager) {
            is StaggeredGridLayoutManager -> {
                // One slot per span, filled in place by the layout manager.
                val firstVisibleItemPositions = IntArray(manager.spanCount)
                manager.findFirstVisibleItemPositions(firstVisibleItemPositions)
                minValue(firstVisibleItemPositions)
            }
            is GridLayoutManager -> manager.findFirstVisibleItemPosition()
            is LinearLayoutManager -> manager.findFirstVisibleItemPosition()
            else -> 0
        }
    }

    /**
     * 获取最后一个可见item的位置
     */
    fun lastVisibleItemPosition(): Int {
        val manager: LayoutManager = layoutManager
            ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
        return when (manager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = IntArray(manager.spanCount)
                manager.findLastVisibleItemPositions(lastVisibleItemPositions)
                maxValue(lastVisibleItemPositions)
            }
            is GridLayoutManager -> manager.findLastVisibleItemPosition()
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            else -> 0
        }
    }

    /**
     * 获取可见Item总数
     */
    fun visibleItemCount(): Int {
        val manager = layoutManager
            ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
        // This is the number of child views the layout manager currently holds, not a count of
        // adapter positions.
        return manager.childCount
    }
}
