package com.bi.baseui.imageview.xuanimageview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The image view of the image preview (ImagePreviewActivity), the picture fitted in the view. */
class XuanImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
