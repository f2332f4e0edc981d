/*
 * Pops up crop and replace actions, shown at once from the constructor and centred above the
 * anchor view. Each button forwards to clickListener if one is set, then dismisses the window. The
 * listener is assigned after construction, before any tap reaches it.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.interfaces.AppServices

class ImagePopWindow(context: Context?, v: View) : PopupWindow(context) {
    var clickListener: ImageClickListener? = null

    init {
        val view = AppServices.getInstance().getLayoutInflater(context).inflate(R.layout.video_editor_img_pop_window, null, false).apply {
            setContentView(this)
            this@ImagePopWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            this@ImagePopWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            this@ImagePopWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val pop_window_crop = view.findViewById<View>(R.id.pop_window_crop)
        val pop_window_replace = view.findViewById<View>(R.id.pop_window_replace)

        // With no listener set, a tap only dismisses the window.
        pop_window_crop.setOnClickListener { onCropClick(this, it) }
        pop_window_replace.setOnClickListener { onReplaceClick(this, it) }
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, which
        // the offset below needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // Centres the popup on the anchor and puts its bottom edge on the anchor's top. Example:
        // anchor x 100 and width 40, popup width 200, gives x = 100 − (100 − 20) = 20, so both
        // centres sit at 120.
        showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (view.measuredWidth / 2 - v.width / 2), location[1] - view.measuredHeight)
    }

    interface ImageClickListener {
        fun onCrop()
        fun onReplace()
    }

    private companion object {

        private fun onCropClick(popWindow: ImagePopWindow, view: View) {
            popWindow.clickListener?.onCrop()
            popWindow.dismiss()
        }

        private fun onReplaceClick(popWindow: ImagePopWindow, view: View) {
            popWindow.clickListener?.onReplace()
            popWindow.dismiss()
        }
    }
}
