/*
 * Clips the drawn image to a rounded rectangle the size of the view. The path is rebuilt on every
 * draw, so new sizes and cornerRadius values apply.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view with rounded corners. */
class VeCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /**
     * Defaults to 6 dp, which is 18 px at a density of 3.
     */
    var cornerRadius = 6 * resources.displayMetrics.density
    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        clip.reset()
        clip.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        // Save and restore keep the clip from reaching anything drawn later on this canvas.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
