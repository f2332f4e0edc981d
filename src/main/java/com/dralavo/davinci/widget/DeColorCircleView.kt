/*
 * Draws a colour swatch as a filled circle with an optional ring outline. When color is exactly
 * TRANSPARENT, it instead draws a circular crop of the bitmap_transparent drawable. The color and
 * stroke setters copy their values into the two paints through applyPaintStyle and then
 * invalidate. The cropped bitmap is built on the first transparent draw and rebuilt on later size
 * changes once it exists.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dralavo.davinci.R

class DeColorCircleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var position = 0

    var color = Color.WHITE
        set(value) {
            field = value
            // This is an exact comparison, so only the fully transparent value 0 switches to the
            // bitmap.
            isTransparent = value == Color.TRANSPARENT
            applyPaintStyle()
            invalidate()
        }

    var strokeColor = Color.TRANSPARENT
        set(value) {
            field = value
            applyPaintStyle()
            invalidate()
        }

    var strokeWidth = 0
        set(value) {
            field = value
            applyPaintStyle()
            invalidate()
        }

    private val paint: Paint = Paint()

    private val strokePaint: Paint = Paint()

    private var bmpTransparent: Bitmap? = null
    private var isTransparent = false

    init {
        paint.apply {
            this.style = Paint.Style.FILL
            this.color = this@DeColorCircleView.color
            isAntiAlias = true
        }

        strokePaint.apply {
            this.style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth.toFloat()
            this.color = strokeColor
        }
    }

    fun createTransparentBitmap(): Boolean {
        val w = width
        val h = height
        // Returns false before layout. onDraw then skips the transparent fill for that frame.
        if (w <= 0 || h <= 0) return false

        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val dr = ContextCompat.getDrawable(context, R.drawable.bitmap_transparent)!!
        dr.setBounds(0, 0, w, h)
        dr.draw(c)

        val mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val mc = Canvas(mask)
        // The field holds the mask bitmap, which ends up as the final cropped image.
        bmpTransparent = mask

        val p = Paint()
        p.color = Color.BLACK
        p.style = Paint.Style.FILL
        p.isAntiAlias = true

        // 圆形mask
        mc.drawCircle(w / 2f, h / 2f, h / 2f, p)
        val rcWT = Rect(0, 0, w, h)
        // 相同的尺寸

        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // mask覆盖图像
        mc.drawBitmap(bmp, rcWT, rcWT, p)

        return true
    }

    fun applyPaintStyle() {
        paint.color = color
        strokePaint.strokeWidth = strokeWidth.toFloat()
        strokePaint.color = strokeColor
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The bitmap is rebuilt only if one was already made. Otherwise onDraw creates it when it
        // is needed.
        if (bmpTransparent == null) return
        if (bmpTransparent!!.width == w && bmpTransparent!!.height == h) return

        createTransparentBitmap()
    }

    override fun onDraw(canvas: Canvas) {
        if (!isTransparent) {
            canvas.drawCircle(width / 2f, height / 2f, height / 2f, paint)
        } else if (bmpTransparent != null || createTransparentBitmap()) {
            canvas.drawBitmap(bmpTransparent!!, 0F, 0F, null)
        }

        // Subtracting half the stroke keeps the ring inside the bounds. Example: width 40 and
        // stroke 4 give radius 18, so the ring spans 16 to 20. The fill uses height and the ring
        // uses width; they match on a square view.
        if (strokeWidth > 0) canvas.drawCircle(width / 2f, height / 2f, width / 2f - strokeWidth / 2f, strokePaint)
    }
}
