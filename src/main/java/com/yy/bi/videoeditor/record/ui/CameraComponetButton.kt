/*
 * Draws a circular record button for the camera component, replacing the base class drawing
 * entirely and animating a shared factor between 0 and 1 when recording starts and stops. The base
 * class calls recordStart whenever recording changes, and recordFinish when recordFinish becomes
 * true. Each of these hooks cancels the running animator and starts a new one whose update
 * listener writes factor and invalidates. This class listens to its own animators and tracks
 * isAnimation, so onDraw can tell a running transition from the idle state. While recording,
 * onDraw shows a progress arc over a gray ring, and either shrinks the orange inner dot or grows a
 * dark center, with a seconds label.
 */
package com.yy.bi.videoeditor.record.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import com.dralavo.commonutil.util.DensityUtil
import java.util.Locale

/**
 *  录制按钮UI
 */
class CameraComponetButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : EffectRecordButton(context, attrs, defStyleAttr),
        Animator.AnimatorListener {

    /**
     * Transition value written by the animators, where 0 is the idle look and 1 the full recording
     * look; after an animation ends it keeps the last animated value and is reset to 0 only on
     * cancel.
     */
    private var factor = 0f
    private val grayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val centerGrayPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        grayPaint.color = Color.parseColor("#ffF2F5F7")
        grayPaint.strokeWidth = DensityUtil.dpToPx(4f).toFloat()
        grayPaint.style = Paint.Style.STROKE


        // ARGB int with alpha 0x66, giving a translucent black center fill used when drawInner is
        // false.
        centerGrayPaint.color = 0x66000000
        centerGrayPaint.style = Paint.Style.FILL

        textPaint.textSize = DensityUtil.dpToPx(18f).toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * True from an animator's start until its end or cancel; while not recording it selects the
     * transition drawing over the static idle button.
     */
    private var isAnimation = false
    private var scaleAnimatior: ValueAnimator? = null

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        isAnimation = false
    }

    /**
     * Cancel happens when a new transition replaces the old one, so state is cleared to factor 0
     * and redrawn before the replacement sets its own values.
     */
    override fun onAnimationCancel(animation: Animator?) {
        isAnimation = false
        factor = 0f
        invalidate()
    }

    override fun onAnimationStart(animation: Animator?) {
        isAnimation = true
    }


    override fun onDraw(canvas: Canvas?) {
        canvas?.save()

        if (recording) {
            textPaint.alpha = 255
            // Inset by the stroke width so the arc stroke stays inside the view bounds.
            drawRect.set(outerWidth, outerWidth, width - outerWidth, height - outerWidth)
            canvas?.drawCircle(width / 2f, height / 2f, width * 1f / 2 - outerWidth,
                    grayPaint)

            // Sweep runs clockwise from twelve o'clock; progress 0.25 gives a 90 degree arc.
            val ange: Float = 360f * progress
            canvas?.drawArc(drawRect, -90f, ange, false, outerCirclePaint)

            if (drawInner) {
                if (factor != 1f) {
                    // Inner dot radius shrinks linearly, e.g. at factor 0.5 it is half of width/2
                    // - radius; the linear animator ends exactly on 1f, which switches to the
                    // label.
                    canvas?.drawCircle(width / 2f, height / 2f,
                            (width * 1f / 2 - radius) * (1 - factor),
                            innerCirclePaint)
                } else {
                    if (takeVideo) {
                        textPaint.color = Color.BLACK
                        // Elapsed seconds with one decimal: progress 0.5 with max 10000 prints
                        // 5.0.
                        val duration = String.format(Locale.US, "%.1f",
                                progress * max / 1000f)
                        textPaint.getTextBounds(duration, 0, duration.length, textBounds)
                        val fontMetrics = textPaint.fontMetricsInt
                        // Places the baseline so the text's top-to-bottom metrics box is
                        // vertically centered in the view.
                        val baseline =
                                (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
                        canvas?.drawText(duration, width / 2f - (textBounds.width() / 2),
                                baseline.toFloat(),
                                textPaint)
                    }
                }
            } else {
                // Without the inner dot, the translucent center grows with factor instead, and the
                // white label is drawn at once.
                canvas?.drawCircle(width / 2f, height / 2f,
                        (width * 1f / 2 - radius) * factor,
                        centerGrayPaint
                )

                textPaint.color = -1
                if (takeVideo) {
                    val duration = String.format(Locale.US, "%.1f",
                            progress * max / 1000f)
                    textPaint.getTextBounds(duration, 0, duration.length, textBounds)
                    val fontMetrics = textPaint.fontMetricsInt
                    val baseline =
                            (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
                    canvas?.drawText(duration, width / 2f - (textBounds.width() / 2),
                            baseline.toFloat(),
                            textPaint)
                }
            }

        } else {
            canvas?.drawCircle(width / 2f, height / 2f, width * 1f / 2 - outerWidth,
                    outerCirclePaint)
            // Not recording but a transition is still running, so the shapes follow factor instead
            // of the static idle dot.
            if (isAnimation) {
                if (drawInner) {
                    if (factor != 1f) {
                        canvas?.drawCircle(width / 2f, height / 2f,
                                (width * 1f / 2 - radius) * (1 - factor),
                                innerCirclePaint)
                    }
                } else {
                    canvas?.drawCircle(width / 2f, height / 2f,
                            (width * 1f / 2 - radius) * factor,
                            centerGrayPaint
                    )
                }
                if (takeVideo) {

                    // Label fades with factor, e.g. factor 0.5 gives alpha 127, and shows the full
                    // max duration rather than elapsed time.
                    textPaint.alpha = (factor * 255).toInt()
                    val duration = String.format(Locale.US, "%.1f", max / 1000f)

                    textPaint.getTextBounds(duration, 0, duration.length, textBounds)
                    val fontMetrics = textPaint.fontMetricsInt
                    val baseline =
                            (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
                    canvas?.drawText(duration, width / 2f - (textBounds.width() / 2),
                            baseline.toFloat(),
                            textPaint)
                }
            } else {
                if (drawInner) {
                    // Idle with no animation: the full static inner dot.
                    canvas?.drawCircle(width / 2f, height / 2f, width * 1f / 2 - radius,
                            innerCirclePaint)
                }
            }
        }
        canvas?.restore()
    }

    override fun recordStart() {
        // Cancel fires onAnimationCancel on this listener before the old listeners are detached,
        // so the old animator can no longer write factor.
        scaleAnimatior?.cancel()
        scaleAnimatior?.removeAllUpdateListeners()
        scaleAnimatior?.removeAllListeners()

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 200
        animator.repeatCount = 0
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            factor = it.animatedValue as Float
            invalidate()
        }
        animator.addListener(this)
        animator.start()
        scaleAnimatior = animator
    }

    override fun recordFinish() {
        scaleAnimatior?.cancel()
        scaleAnimatior?.removeAllUpdateListeners()
        scaleAnimatior?.removeAllListeners()

        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.repeatCount = 0
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            factor = it.animatedValue as Float
            invalidate()
        }
        animator.addListener(this)


        // With the inner dot the change simply reverses quickly; otherwise isAnimation and factor
        // are set first, so frames drawn before the first update show the full center and label
        // instead of the values reset by cancel.
        if (drawInner) {
            animator.duration = 100
        } else {
            animator.duration = 265
            isAnimation = true
            factor = 1f
        }
        animator.start()
        scaleAnimatior = animator

    }

}
