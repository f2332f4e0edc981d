/*
 * Gives each cell of a GridLayoutManager offsets computed from its column, so that every column
 * loses the same width and the gaps between columns are equal. The column is the adapter position
 * modulo the span count, and the first row is the positions below the span count.
 */
package com.dralavo.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: horizontalSpace between columns, verticalSpace between
 * rows, and optionally the same gaps along the outer edges.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private boolean includeHorizontalEdge = true;
    private boolean includeVerticalEdge = true;

    public GridItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    public void setIncludeHorizontalEdge(boolean include) {
        includeHorizontalEdge = include;
    }

    public void setIncludeVerticalEdge(boolean include) {
        includeVerticalEdge = include;
    }

    /** The gaps along the outer edges too, or not. */
    public void setDrawEdge(boolean draw) {
        includeHorizontalEdge = draw;
        includeVerticalEdge = draw;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, or a layout that is not a grid, gets no offsets.
        if (position < 0 || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = position % spanCount;
        if (includeHorizontalEdge) {
            // With the edge, space 12 and 3 columns give lefts 12, 8, 4 and rights 4, 8, 12.
            // Neighbours add up to 12, and each cell loses 16.
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
        } else {
            // Without the edge, the same numbers give lefts 0, 4, 8 and rights 8, 4, 0. The gaps
            // are still 12, and each cell loses 8.
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
        }
        if (includeVerticalEdge) {
            // With the edge, the first row also gets a gap above and every row a gap below;
            // without it, only later rows get a gap above, so no gap sits at the top or bottom.
            if (position < spanCount) {
                outRect.top = verticalSpace;
            }
            outRect.bottom = verticalSpace;
        } else if (position >= spanCount) {
            outRect.top = verticalSpace;
        }
    }
}
