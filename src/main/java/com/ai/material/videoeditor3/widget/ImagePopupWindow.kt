/*
 * Popup that offers crop and replace actions for the view it is shown over and returns the
 * caller's tag to an OnActionListener. The init block inflates and measures the content in
 * advance, so show() can place the popup centred above the anchor. Each button forwards the tag
 * and then dismisses the popup.
 */
package com.ai.material.videoeditor3.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.interfaces.AppServices

class ImagePopupWindow(context: Context?) : PopupWindow(context) {

    interface OnActionListener {
        fun onCrop(tag: Any?)

        fun onReplace(tag: Any?)
    }

    var onClickListener: OnActionListener? = null

    /**
     * Set by each show() call and handed back unchanged to onCrop or onReplace.
     */
    var tag: Any? = null

    init {

        val inflater = AppServices.instance().layoutInflater(context)
        val contentView =
            inflater.inflate(R.layout.video_editor_3_img_pop_window, null, false)

        this.setContentView(contentView)
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT

        this.isOutsideTouchable = true
        // A transparent background drawable together with isOutsideTouchable lets a touch outside
        // the popup dismiss it.
        this.setBackgroundDrawable(ColorDrawable(0))

        contentView.findViewById<View>(R.id.pop_window_crop)
            .setOnClickListener(this::onCropClicked)
        contentView.findViewById<View>(R.id.pop_window_replace)
            .setOnClickListener(this::onReplaceClicked)

        // Measured once with UNSPECIFIED bounds, so measuredWidth and measuredHeight are known
        // before the first show.
        val spec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentView.measure(spec, spec)
    }

    private fun onCropClicked(view: View) {
        onClickListener?.onCrop(tag)
        dismiss()
    }

    private fun onReplaceClicked(view: View) {
        onClickListener?.onReplace(tag)
        dismiss()
    }


    fun show(anchorView: View, tag: Any? = null) {
        this.tag = tag
        val contentView = this.contentView
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // Centres the popup over the anchor. An anchor at x 100 that is 200 wide, with an 80-wide
        // popup, gives 100 + (100 - 40) = 160.
        val xPos: Int =
            location[0] + (anchorView.width / 2 - contentView.measuredWidth / 2)
        // The popup's bottom edge sits on the anchor's top edge.
        val yPos = location[1] - contentView.measuredHeight
        // Calls super directly, which bypasses the override below that throws.
        super.showAtLocation(
            anchorView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos
        )
    }

    /**
     * Each standard show method still displays the popup through super and then throws, which
     * steers callers to show().
     */
    override fun showAsDropDown(anchor: View?) {

        super.showAsDropDown(anchor)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        throw Exception("使用 show() 方法替换")
    }
}
