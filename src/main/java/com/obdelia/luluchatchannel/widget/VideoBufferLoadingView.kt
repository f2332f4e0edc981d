/*
 * Draws a light band that sweeps across the view while video is buffering. startAnim and endAnim
 * set two flags. While either flag is set, onDraw paints a gradient bar drawWidth pixels wide at
 * mProgress, moves it 25 px and requests the next frame. Repeated invalidation drives the
 * animation. endAnim lets the current sweep finish before drawing stops.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep

class VideoBufferLoadingView @Keep @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attr, defStyle) {


    private val mPaint = Paint()
    private var mProgress = 0
    private var startAnim = false
    private var animToEnd = false
    /**
     * Replaced in init by 150dp converted to pixels.
     */
    private var drawWidth = 200 // 绘制横条宽度


    private var color1 = 0
    private var color2 = 0
    /**
     * Gradient stops: transparent, then half white, then transparent. They are spaced evenly
     * because no positions are passed.
     */
    private val colors = IntArray(3)

    init {
        mPaint.isAntiAlias = true
        color1 = Color.parseColor("#00ffffff")
        color2 = Color.parseColor("#80ffffff")
        colors[0] = color1
        colors[1] = color2
        colors[2] = color1
        drawWidth=dip2px(context,150f)
    }
    /**
     * Example: at density 2.0, 150dp gives 150*2+0.5 = 300.5, which becomes 300. A null context
     * returns the dp value unchanged.
     */
    fun dip2px( context: Context?, dpValue: Float): Int {
        if(context==null) return dpValue.toInt()
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    fun endAnim() {
        if (!startAnim) return
        startAnim = false
        animToEnd = true
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (startAnim || animToEnd) {
            val shader = LinearGradient(
                mProgress.toFloat(), 0f, (mProgress + drawWidth).toFloat(),
                height.toFloat(), colors, null, Shader.TileMode.CLAMP
            )
            mPaint.shader = shader
            canvas.drawRect(
                mProgress.toFloat(),
                0f,
                (mProgress + drawWidth).toFloat(),
                height.toFloat(),
                mPaint
            )
            mProgress += 25
            // The bar travels past the right edge before wrapping. For a width of 800, it resets
            // once mProgress reaches 1000, after 40 frames.
            if (mProgress >= width * 1.25) {
                mProgress = 0
                // A pending endAnim ends here, at the wrap.
                if (animToEnd) animToEnd = false
            }
            postInvalidate()
        }
    }

    fun startAnim() {
        // Restarting during the final sweep keeps the current position, and onDraw is already
        // looping.
        if (animToEnd) {
            startAnim = true
            animToEnd = false
            return
        }
        if (startAnim) return
        startAnim = true
        animToEnd = false
        mProgress = 0
        postInvalidate()
    }

}
