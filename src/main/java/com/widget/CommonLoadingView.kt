/*
 * A full-screen loading overlay that inflates its own layout, can be laid over an activity's
 * content area, and switches between visible and gone while recording that state in isShowing.
 */
package com.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.Keep

class CommonLoadingView @JvmOverloads @Keep constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {


    private var mIntercept = false
    var isShowing = false
        private set

    init {
        // Passing this as the parent attaches the inflated layout's views directly inside this
        // RelativeLayout.
        inflate(context, R.layout.common_loading_view, this)
        init(mIntercept)
    }


    fun attachToParent(act: Activity?) {
        if (act == null) return
        // If the activity or its content view is missing, the overlay is silently not attached;
        // otherwise it fills the whole content area.
        val decor: FrameLayout = act.window.decorView.findViewById(android.R.id.content) ?: return
        decor.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    fun hide() {
        isShowing = false
        visibility = View.GONE
    }

    fun init(interrupt: Boolean) {
        mIntercept = true
        // When clickable, the overlay consumes touches so views beneath it do not receive them.
        isClickable = interrupt
    }

    fun show() {
        isShowing = true
        visibility = View.VISIBLE
    }


}
