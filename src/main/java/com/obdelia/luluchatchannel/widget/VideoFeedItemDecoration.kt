/*
 * Adds gaps to the items of a staggered grid, leaving the first headerCount positions without
 * offsets.
 */
package com.obdelia.luluchatchannel.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class VideoFeedItemDecoration constructor(
    var spacing: Int = 0,
    var headerCount: Int = 0
) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildLayoutPosition(view) >= headerCount) {
            val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            // Span 0 gets a right gap and other spans a left gap, so two adjacent columns are
            // 2*spacing apart.
            if (lp.spanIndex == 0) {
                outRect.right = spacing
            } else {
                outRect.left = spacing
            }
            // The bottom gap of 2*spacing matches the gap between columns.
            outRect.bottom = spacing * 2
        }
    }
}
