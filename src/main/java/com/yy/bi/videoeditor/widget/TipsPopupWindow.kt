/*
 * Shows a reusable tip bubble. The layout is inflated once in init, and each show call sets the
 * text, then measures and places the bubble centred above the given view.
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
import android.widget.TextView
import com.yy.bi.videoeditor.R

class TipsPopupWindow(context: Context) : PopupWindow(context) {

    private val tipsTextView: TextView

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.video_editor_popup_tips, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        tipsTextView = contentView.findViewById(R.id.tips_text)
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(view: View, text: String) {
        this.tipsTextView.text = text
        // Measures after setting the text, so the offset uses the width of the new text.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // x centres the bubble on the anchor; y puts its bottom edge on the anchor's top.
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (contentView.measuredWidth / 2 - view.width / 2), location[1] - contentView.measuredHeight)
    }

}
