package com.bi.baseui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing of a three-column grid: space between the columns and below each row, none at the outer edges. */
class GridThreeSpanItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildAdapterPosition(view) % 3
        outRect.left = column * space / 3
        outRect.right = space - (column + 1) * space / 3
        outRect.bottom = space
    }
}
