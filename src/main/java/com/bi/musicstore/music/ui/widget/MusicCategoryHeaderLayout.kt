/*
 * Lays the categories out as tappable labels in one scrolling row and hands the tapped category to
 * the listener. setData rebuilds the row on each call, so it can be called again when the list
 * changes.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.bi.musicstore.music.MusicCategory

/** The featured list's header: a row of the store's categories; a tap opens one. */
class MusicCategoryHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : HorizontalScrollView(context, attrs) {

    /**
     * The scroll view's single child; every label goes into it.
     */
    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Null until set.
     */
    private var onItemClick: ((MusicCategory) -> Unit)? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setOnItemClickListener(listener: (MusicCategory) -> Unit) {
        onItemClick = listener
    }

    fun setData(list: List<MusicCategory>) {
        // Old labels are dropped first, so a second call replaces the row rather than appending to
        // it.
        row.removeAllViews()
        // 12dp in pixels around each label, e.g. 36 at density 3.
        val pad = (12 * resources.displayMetrics.density).toInt()
        for (category in list) {
            row.addView(TextView(context).apply {
                text = category.name
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                // Each label keeps its own category; the listener is read at tap time, so one set
                // later still applies, and with none set a tap does nothing.
                setOnClickListener { onItemClick?.invoke(category) }
            })
        }
    }

    /**
     * Counts labels, which matches the size of the last list given to setData.
     */
    fun getItemCount(): Int = row.childCount
}
