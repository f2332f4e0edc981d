/*
 * Provides the base circular record button: idle, it draws an orange ring with an optional filled
 * dot; recording, it draws a progress arc and a remaining-time label. Callers drive it through
 * recording, progress, max and recordFinish, whose setters invalidate and call the open
 * recordStart and recordFinish hooks that subclasses use for animations. Clicks reach
 * PressListener only while it is neither recording nor finished, and onPause reports an
 * interrupted recording.
 */
package com.yy.bi.videoeditor.record.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dralavo.commonutil.util.DensityUtil
import java.util.Locale

/**
 *  特效录制按钮
 */
open class EffectRecordButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * When true, dispatchTouchEvent refuses every touch, so the click listener never fires.
     */
    var isCameraComponent = false
        set(value) {
            field = value
            invalidate()
        }

    var pressListener: PressListener? = null

    /**
     * View size cached as floats by onSizeChanged; all drawing geometry uses these.
     */
    var width = 0f
    var height = 0f

    /**
     * Fraction of the recording done, 0 to 1, mapped to the arc sweep and the time label.
     */
    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    val outerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    val innerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    val drawRect = RectF()

    val outerWidth = DensityUtil.dpToPx(4f).toFloat()

    val radius = DensityUtil.dpToPx(11f).toFloat()

    val textBounds = Rect()

    /**
     * Full recording length; it is divided by 1000 for the label, so with the default the label
     * starts at 1.0.
     */
    var max: Float = 1000f

    var recordFinish = false
        set(value) {
            field = value
            // Finishing first clears recording; if it was true, that setter zeroes progress and
            // calls recordStart. Progress is then set to 1 and recordFinish is called, so a
            // subclass sees both hooks in that order.
            if (value) {
                recording = false
                resetProgress()
                recordFinish()
            }
            invalidate()
        }

    var recording = false
        set(value) {
            // Acts only on a real change, in either direction: both starting and stopping zero the
            // progress and call recordStart.
            if (field != value) {
                field = value
                progress = 0f
                recordStart()
                invalidate()
            }
        }

    var takeVideo = true

    var drawInner = true
        set(value) {
            field = value
            invalidate()
        }

    init {
        outerCirclePaint.color = Color.parseColor("#ffFF6C1D")
        outerCirclePaint.style = Paint.Style.STROKE
        outerCirclePaint.strokeWidth = outerWidth


        innerCirclePaint.color = Color.parseColor("#ffFF6C1D")
        innerCirclePaint.style = Paint.Style.FILL


        textPaint.color = -1
        textPaint.textSize = DensityUtil.dpToPx(24f).toFloat()


        setOnClickListener {
            if (!recording && !recordFinish) {
                pressListener?.onClick()
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return if (isCameraComponent) {
            false
        } else {
            super.dispatchTouchEvent(event)
        }
    }


    fun resetProgress() {
        progress = 1f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.save()

        if (recording) {
            drawRect.set(0f + outerWidth, 0f + outerWidth, width - outerWidth,
                    height - outerWidth)
            val ange: Float = 360f * progress
            canvas?.drawArc(drawRect, -90f, ange, false, outerCirclePaint)


            if (takeVideo) {
                // Remaining seconds: progress 0.2 with max 15000 gives 12.0. A value that rounds
                // to 0.0 is shown as 0.1, so zero never appears while recording.
                var duration = String.format(Locale.US, "%.1f",
                        (1 - progress) * max / 1000f)
                if (duration == "0.0") {
                    duration = "0.1"
                }

                textPaint.getTextBounds(duration, 0, duration.length, textBounds)
                val fontMetrics = textPaint.fontMetricsInt
                val baseline =
                        (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
                canvas?.drawText(duration, width / 2f - (textBounds.width() / 2),
                        baseline,
                        textPaint)

            }
        } else {
            canvas?.drawCircle(width / 2, height / 2, width * 1f / 2 - outerWidth,
                    outerCirclePaint)

            if (drawInner) {
                canvas?.drawCircle(width / 2, height / 2, width * 1f / 2 - radius,
                        innerCirclePaint)
            }
        }
        canvas?.restore()
    }

    open fun recordStart() {

    }

    open fun recordFinish() {

    }

    fun onPause() {
        // Only an active recording is affected: the arc is filled to full, and the listener hears
        // of the interruption unless recordFinish is already set; recording itself stays true.
        if (recording) {
            resetProgress()
            if (!recordFinish) {
                pressListener?.onRecordInterrupted()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w.toFloat()
        height = h.toFloat()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
    }


    /**
     * Callbacks for the owner: onClick for a tap while idle, and onRecordInterrupted from onPause.
     */
    interface PressListener {
        fun onRecordInterrupted()
        fun onClick()
    }

}
