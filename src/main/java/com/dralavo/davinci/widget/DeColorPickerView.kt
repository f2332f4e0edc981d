/*
 * Builds a picker of colour circles from an int array, either straight into this layout or into
 * horizontal rows of a fixed column count, and marks the selected colour with a grey ring. A tap
 * selects and notifies the listener; setSelectedColor and rebuilding the list mark without
 * notifying. setLayoutType has to come before setColorList, since rows are built from the
 * orientation and columns set at that time.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout

/** A row of colour circles; a tap selects one and tells the listener. */
class DeColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnColorSelectedListener {
        fun onColorSelected(view: DeColorPickerView, color: Int)
    }

    private var listener: OnColorSelectedListener? = null
    private var colors = IntArray(0)
    private var columns = 0

    var selectedColor: Int = Color.TRANSPARENT
        private set

    /** rows and columns of the grid; 0 columns is a single row of every colour. */
    fun setLayoutType(rows: Int, columns: Int) {
        orientation = if (rows <= 1) HORIZONTAL else VERTICAL
        this.columns = columns
    }

    fun setColorList(list: IntArray) {
        colors = list
        removeAllViews()
        val size = (resources.displayMetrics.density * 32).toInt()
        var row: LinearLayout = this
        list.forEachIndexed { i, color ->
            if (orientation == VERTICAL && columns > 0 && i % columns == 0) {
                row = LinearLayout(context).also { addView(it) }
            }
            row.addView(DeColorCircleView(context).apply {
                position = i
                this.color = color
                setOnClickListener { select(color, true) }
            }, LayoutParams(size, size).apply { marginEnd = size / 4 })
        }
        // Reapplies the remembered colour to the new circles without calling the listener.
        select(selectedColor, false)
    }

    fun setSelectedColor(color: Int) = select(color, false)

    fun setOnColorSelectedListener(listener: OnColorSelectedListener?) {
        this.listener = listener
    }

    private fun select(color: Int, notify: Boolean) {
        selectedColor = color
        for (circle in circles()) {
            circle.apply {
                // Colours are compared by value, so duplicates in the list are all ringed.
                strokeWidth = if (this.color == color) 4 else 0
                strokeColor = if (this.color == color) Color.GRAY else Color.TRANSPARENT
            }
        }
        if (notify) listener?.onColorSelected(this, color)
    }

    /**
     * Looks one level into row layouts, so circles are found in both the single-row and the grid
     * layout.
     */
    private fun circles(): List<DeColorCircleView> = (0 until childCount).map { getChildAt(it) }.flatMap { v ->
        if (v !is DeColorCircleView && v is LinearLayout) (0 until v.childCount).map { v.getChildAt(it) } else listOf(v)
    }.filterIsInstance<DeColorCircleView>()

    companion object {
        val TEXT_COLOR_ARR = intArrayOf(Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA)
        val BG_COLOR_ARR = intArrayOf(Color.TRANSPARENT, Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE)
    }
}
