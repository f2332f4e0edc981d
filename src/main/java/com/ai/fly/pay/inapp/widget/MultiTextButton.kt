/*
 * Draws a vertical two-text button with a rounded background and an image that sweeps across it.
 * An infinite 2-second animator moves slidePercent from 0 to 1 and calls invalidate on each frame.
 * dispatchDraw first draws the children, then clips to the rounded path built in onSizeChanged,
 * and draws the scaled bitmap at an x offset taken from slidePercent. The sweep runs only between
 * startAnim and stopAnim or detach.
 */
package com.ai.fly.pay.inapp.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.fly.pay.R
import tv.athena.util.common.SizeUtils

class MultiTextButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    private val actionTextTv: TextView
    private val subTextTv: TextView

    private val slideBitmap: Bitmap
    private val bitmapSrcRect = Rect()
    private val bitmapDestRect = Rect()

    private val rect = RectF()
    private val path = Path()
    private val paint = Paint()
    private val animator: ValueAnimator

    /**
     * Starting at 1 puts the bitmap at x = width, just past the right edge, so nothing shows
     * before the animation starts.
     */
    private var slidePercent: Float = 1f


    init {

        LayoutInflater.from(context).inflate(R.layout.pay_multitext_layout, this, true)
        setBackgroundResource(R.drawable.pay_bg_multi_text)

        orientation = VERTICAL
        gravity = Gravity.CENTER

        actionTextTv = findViewById(R.id.action_text)

        subTextTv = findViewById(R.id.sub_text)

        // Must come after both TextViews are found, because it writes their text.
        applyAttributes(attrs)

        slideBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pay_ambilight_bg)

        // The whole bitmap is the source, and drawSlide scales it into the destination rectangle.
        bitmapSrcRect.set(0, 0, slideBitmap.width, slideBitmap.height)

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                slidePercent = animation.animatedValue as Float
                invalidate()
            }
        }
    }

    fun drawSlide(canvas: Canvas?) {
        // 基于图片高度等比缩放
        canvas?.save()

        // Scales the bitmap to the view height and keeps its aspect ratio; for example, a 200x100
        // bitmap in a 50 px tall view gives ratio 2 and rectWidth 100.
        val rectRatio = slideBitmap.height.toFloat() / height
        val rectWidth = (slideBitmap.width / rectRatio).toInt()

        // 画移动动效
        val translateX = slidePercent * (width.toFloat() + rectWidth) - rectWidth
        canvas?.translate(translateX, 0f)
        bitmapDestRect.set(0, 0, rectWidth, height)
        canvas?.drawBitmap(
                slideBitmap,
                bitmapSrcRect,
                bitmapDestRect,
                paint
        )
        canvas?.restore()
    }

    fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // Attributes that are missing read as null, which leaves the text empty; the typed
            // array is recycled after both reads.
            context.obtainStyledAttributes(attrs, R.styleable.MultiTextButton).apply {
                actionTextTv.text = getString(R.styleable.MultiTextButton_actionText)
                subTextTv.text = getString(R.styleable.MultiTextButton_subText)
                recycle()
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // Clipping after the children are drawn leaves the texts unclipped and confines only the
        // sweep to the rounded shape.
        canvas?.clipPath(path)
        drawSlide(canvas)

    }

    /**
     * Once detached, the sweep stops; startAnim runs it again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect.set(0f, 0f, w.toFloat(), height.toFloat())
        path.reset()
        // Rebuilds the clip shape on every size change as a rectangle with 4dp corner radii.
        path.addRoundRect(rect, SizeUtils.dp2px(4f), SizeUtils.dp2px(4f), Path.Direction.CW)
    }

    fun setActionText(text: String?) {
        actionTextTv.text = text
    }

    fun setSubText(text: String?) {
        subTextTv.text = text
        // Checks the text the view now shows, so null, empty or whitespace-only text hides the
        // subtitle.
        if (subTextTv.text.toString().isBlank()) {
            subTextTv.visibility = View.GONE
        } else {
            subTextTv.visibility = View.VISIBLE
        }
    }

    /**
     * 默认起点是左边
     */
    fun startAnim() {
        animator.start()
    }

    /**
     * Cancel leaves slidePercent at its last value, so the bitmap stays where it stopped until the
     * next startAnim.
     */
    fun stopAnim() {
        animator.cancel()
    }

}
