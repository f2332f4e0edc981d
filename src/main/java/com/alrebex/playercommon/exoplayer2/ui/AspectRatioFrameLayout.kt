/*
 * Fits its children to a set video aspect ratio. After a normal measure it shrinks either height
 * or width to match that ratio, then measures again with exact sizes. It skips this when no ratio
 * is set or the measured ratio is already within 1%.
 */
package com.alrebex.playercommon.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.abs

class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Setting this starts a new layout pass; zero or below turns fitting off.
     */
    var videoAspectRatio: Float = 0f
        set(aspectRatio) {
            field = aspectRatio
            requestLayout()
        }

    public override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if (videoAspectRatio <= 0) {
            return
        }

        var width = measuredWidth
        var height = measuredHeight

        val viewAspectRatio = width.toFloat() / height
        // For example, a 1000x1000 view with ratio 16/9 has a view ratio of 1.0 and a deformation
        // of 0.78. That is positive, so height becomes 1000/1.778 = 562.
        val aspectDeformation = videoAspectRatio / viewAspectRatio - 1

        if (abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return
        }

        if (aspectDeformation > 0) {
            height = (width / videoAspectRatio).toInt()
        } else {
            width = (height * videoAspectRatio).toInt()
        }

        // The second pass fixes both sizes so that children fill the fitted box.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    companion object {
        private const val MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f
    }
}
