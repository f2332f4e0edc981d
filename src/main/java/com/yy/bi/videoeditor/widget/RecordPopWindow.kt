/*
 * Pops up a single tappable bubble, shown from the constructor above the anchor view. A tap on the
 * root forwards to clickListener, if set, and dismisses the window.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.dralavo.commonutil.util.DensityUtil
import com.yy.bi.videoeditor.R

class RecordPopWindow(context: Context?, v: View) : PopupWindow(context) {

    var clickListener: RecordClickListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.video_editor_record_pop_window, null, false).apply {
            setContentView(this)
            this@RecordPopWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            this@RecordPopWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            this@RecordPopWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val root = view.findViewById<View>(R.id.pop_window_root)
        root.setOnClickListener { onRootClick(this, it) }
        // The natural size must be known before the window is shown so that the position below can
        // be computed.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // Same centring as the crop/replace popup, raised a further 6 dp, converted to pixels, to
        // leave a gap above the anchor.
        showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (view.measuredWidth / 2 - v.width / 2), location[1] - view.measuredHeight - DensityUtil.dpToPx(6f))

    }

    private companion object {
        private fun onRootClick(popWindow: RecordPopWindow, view: View) {
            popWindow.clickListener?.onClick()
            popWindow.dismiss()
        }
    }

    interface RecordClickListener {
        fun onClick()
    }
}
