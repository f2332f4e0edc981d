package com.dralavo.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * One item of the main screen's bottom tab bar (an icon and a title declared as its children). Its
 * tag names the tab; a click tells the [OnTabClickListener], and the selected state shows on the
 * children.
 */
class MainTabItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnTabClickListener {
        fun onTabClick(tab: MainTabItemLayout)
    }

    private var listener: OnTabClickListener? = null

    init {
        isClickable = true
        setOnClickListener { listener?.onTabClick(this) }
    }

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        this.listener = listener
    }
}
