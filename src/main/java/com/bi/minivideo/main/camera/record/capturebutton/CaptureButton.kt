/*
 * Draws an animated record button from an integer frame index. onDraw maps currentFrame through a
 * piecewise table to outer-ring and inner-disc sizes in dp, scales them to the view width, and
 * paints a white stroked ring and a gradient-filled disc. startAnimation replaces any running
 * ValueAnimator with one that steps linearly over a FrameRange at about 33 ms per frame. Each new
 * value is written to currentFrame, reported to drawListener and followed by a redraw. loops is
 * read when the animator is built and fillAfter when it ends, so set both before calling
 * startAnimation; detaching the view cancels the animator.
 */
package com.bi.minivideo.main.camera.record.capturebutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import com.bi.minivideo.main.R
import com.dralavo.commonutil.util.DensityUtil
import logging.Logger

class CaptureButton @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {

        const val TAG = "CaptureButton"

        const val FPS = 30

    }

    /*******************************
     * <渲染数据>
     *******************************/

    /**
     * 内圆画笔
     */
    private val innerPaint : Paint = Paint()

    /**
     * 内圆绘制区域
     */
    private val innerRectF : RectF = RectF()

    /**
     * 外圆画笔
     */
    private val outerPaint : Paint = Paint()

    // The inner disc's gradient colours are resolved from resources once, at construction.
    @ColorInt
    private val buttonColorStart = resources.getColor(R.color.common_make_start_color_nor)

    @ColorInt
    private val buttonColorEnd = resources.getColor(R.color.common_make_end_color_nor)

    // Both outer stops are white, so the ring's LinearGradient paints solid white.
    @ColorInt
    private val buttonOutColorStart = Color.WHITE

    @ColorInt
    private val buttonOutColorEnd = Color.WHITE

    /**
     * 外圆环的宽度
     */
    private val outerStrokeWidth = DensityUtil.dipToPx(2f)


    /*******************************
     * <动画数据>
     *******************************/

    /**
     * 当前绘制的关键帧
     */
    var currentFrame = 0

    /**
     * 是否启动动画
     */
    var isAnimating = false
        // isAnimating is changed only by the animator listeners: true on start, false on end or
        // cancel.
        private set

    /**
     * 循环次数
     */
    var loops = 0

    /**
     * 是否停留在动画结束的位置
     */
    var fillAfter = true

    /**
     * 反转播放
     */
    private var reverse = false

    /**
     * 当前绘制的关键帧范围位置
     */
    private var drawRange : FrameRange = FrameRange(0, 0)

    /**
     * 播放动画的属性动画
     */
    private var animator : ValueAnimator? = null

    /**
     * 绘制时，支持外部设置监听的
     */
    var drawListener : FrameDrawListener_Head? = null


    /**************************
     * <init>
     **************************/

    private val dip1 = DensityUtil.dipToPx(1f)

    init {
        innerPaint.isAntiAlias = true
        innerPaint.style = Paint.Style.FILL
        outerPaint.isAntiAlias = true
        outerPaint.style = Paint.Style.STROKE
        // This unscaled stroke width is overwritten with the scaled value on every onDraw.
        outerPaint.strokeWidth = outerStrokeWidth.toFloat()
    }

    /**************************
     * <func:animation>
     **************************/

    fun interpolateFrameSize(from : Int, destination : Int, range : Int, value : Int) : Int {
        // Linearly interpolates between from and destination at step value of range, rounds to
        // whole dp, then converts with the pixel size of 1 dp. For example, from 47 to 59 over 6
        // steps at value 3 gives 47 + round(12·3/6) = 53 dp. onDraw never passes a range of 0.
        val inc = from + Math.round((destination - from) * 1.0f * value / range)
        return inc * dip1
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the animator and strips its listeners so it stops invalidating a detached view.
        stopAnimation()
    }

    /**
     * 1、测量好CaptureButton的宽度。<br/>
     * 2、根据需要绘制的图层做好测量标记，非当前index的图层均为透明（ 即无外环，无内圈 ）。<br/>
     */
    override fun onDraw(canvas : Canvas?) {
        super.onDraw(canvas)

        val currentFrame = this.currentFrame

        var outWidth = 0
        var inWidth  = 0
        var alpha = 1f
        var canDraw = false

        // when takes the first matching branch, so the shared bounds 16, 26, 41, 48 and 57 belong
        // to the earlier range. Frame 16 uses 7..16 at step 9, giving an outer width of 59 +
        // round(−8·9/9) = 51 dp.
        when (currentFrame) {
            in 0..6 -> {
                outWidth = interpolateFrameSize(47, 59, 6, currentFrame)
                inWidth = interpolateFrameSize(39, 22, 6, currentFrame)
                interpolateFrameSize(20, 7, 6, currentFrame)
                canDraw = true
            }
            in 7..16 -> {
                outWidth = interpolateFrameSize(59, 51, 9, currentFrame - 7)
                inWidth = interpolateFrameSize(22, 22, 9, currentFrame - 7)
                canDraw = true
            }
            in 16..26 -> {
                outWidth = interpolateFrameSize(51, 59, 9, currentFrame - 16)
                inWidth = interpolateFrameSize(22, 22, 9, currentFrame - 16)
                canDraw = true
            }
            in 26..30 -> {
                outWidth = interpolateFrameSize(59, 59, 4, currentFrame - 26)
                inWidth = interpolateFrameSize(22, 22, 4, currentFrame - 26)
                canDraw = true
            }
            in 31..34 -> {
                // 这几帧不绘制
                outWidth = 0
                inWidth = 0
            }
            in 35..41 -> {
                outWidth = interpolateFrameSize(47, 59, 6, currentFrame - 35)
                inWidth = interpolateFrameSize(39, 22, 6, currentFrame - 35)
                interpolateFrameSize(20, 7, 6, currentFrame - 35)
                canDraw = true
            }
            in 41..48 -> {
                outWidth = interpolateFrameSize(59, 73, 7, currentFrame - 41)
                inWidth = interpolateFrameSize(22, 0, 7, currentFrame - 41)
                interpolateFrameSize(7, 0, 7, currentFrame - 41)
                // Fades the inner disc from opaque at frame 41 to transparent at 48; frame 44
                // gives 1 − 3/7 ≈ 0.57, which becomes paint alpha 145.
                alpha = 1f - (currentFrame - 41) / 7f
                canDraw = true
            }
            in 48..57 -> {
                outWidth = interpolateFrameSize(73, 59, 9, currentFrame - 48)
                inWidth = 0
                canDraw = true
            }
            in 57..67 -> {
                outWidth = interpolateFrameSize(59, 73, 9, currentFrame - 57)
                inWidth = 0
                canDraw = true
            }
            else -> {
                // 67 帧之后保持最大外环，其余情况外环宽度为 0
                outWidth = if (currentFrame >= 67) 73 * dip1 else 0
                inWidth = 0
                // Negative frames also land here; with an outer width of 0, a circle of half the
                // stroke width is still drawn.
                canDraw = true
            }
        }

        // Only frames 31..34 leave canDraw false, so nothing is painted for them.
        if (!canDraw)
            return

        /**
         * 设置透明色
         */
        this.innerPaint.alpha = (255 * alpha).toInt()

        /**
         * 按 77dp 的设计尺寸换算到当前宽度，再缩放 0.7f。
         */
        val scaleWidth = getWidth() / (77f * dip1) * 0.7f
        // For example, a 154 px wide view with dip1 = 2 gives scaleWidth = 154/154·0.7 = 0.7, so a
        // 59 dp (118 px) outer width draws as 82 px.
        val scaleOutWidth = (outWidth * scaleWidth).toInt()
        val scaleInWidth = (inWidth * scaleWidth).toInt()

        // 1、外环的大小 = 外环的宽度 * scale + 外环的半径 * scale。
        val scaleStrokeWidth = outerStrokeWidth * scaleWidth

        // 1、绘制外环
        outerPaint.strokeWidth = scaleStrokeWidth.toFloat()

        // 设置色值渐变
        outerPaint.shader = LinearGradient(
                0f,
                0f,
                (getWidth() * 1.0f),
                0f,
                buttonOutColorStart,
                buttonOutColorEnd,
                Shader.TileMode.MIRROR)

        // Adding half the stroke to the radius puts the stroke's inner edge at the scaled outer
        // width, because a stroke is centred on the circle's path.
        canvas?.drawCircle(
                getWidth() / 2.0f,
                getHeight() / 2f,
                (scaleOutWidth / 2f + scaleStrokeWidth / 2f),
                outerPaint)

        // 2、绘制内圈
        if (scaleInWidth != 0) {
            // The disc is skipped once the inner width reaches 0, which happens from frame 48 on.
            innerRectF.set(
                    getWidth() / 2f - scaleInWidth / 2f,
                    getHeight() / 2f - scaleInWidth / 2f,
                    getWidth() / 2f + scaleInWidth / 2f,
                    getHeight() / 2f + scaleInWidth / 2f)

            // 设置色值渐变
            innerPaint.shader = LinearGradient(
                    innerRectF.width() * 1.0f,
                    0f,
                    0f,
                    0f,
                    buttonColorStart,
                    buttonColorEnd,
                    Shader.TileMode.MIRROR)

            canvas?.drawCircle(
                    innerRectF.centerX(),
                    innerRectF.centerY(),
                    innerRectF.width() / 2,
                    innerPaint)
        }

        Logger.warn(TAG, "draw keyframe = $currentFrame")
    }

    /**
     * Note：
     *   1、<startAnimation> 和 <stopAnimation> 对应；
     *
     * @param drawRange         当前动画绘制的关键帧范围
     * @param reverse           是否反转播放动画
     */
    fun startAnimation(drawRange : FrameRange, reverse : Boolean = false) {

        // Any previous animator is stopped before the range and direction fields are replaced.
        stopAnimation()

        this.drawRange = drawRange
        this.reverse = reverse

        val from        = drawRange.location
        // end is the last frame index of the range; location 35 with range 7 gives 41. With a
        // range of 0 or less, end falls below from and destination stays at from.
        val end         = drawRange.location + drawRange.range - 1
        val destination = if (from > end) {
            from
        } else {
            end
        }

        animator = ValueAnimator.ofInt(drawRange.location, destination)
        animator?.interpolator = LinearInterpolator()
        // Each frame gets 33 ms, about 1/30 s; the range 35..41 spans 7 frames, so 231 ms.
        animator?.duration = (destination - from + 1) * 33L
        // A loops value of 0 or less means 99999 repeats. Otherwise repeatCount is loops − 1
        // because the first run is not a repeat, so loops = 1 plays once.
        animator?.repeatCount = if (loops <= 0) 99999 else loops - 1

        Logger.warn("dev", "from = $from, end = $destination, range location = ${drawRange.location}, range = ${drawRange.range}")

        Logger.warn(
                TAG,
                "draw frame, from $from to $destination , reverse = $reverse, duration = ${animator?.duration}" +
                        ", range location = ${drawRange.location}, \" +\n            " +
                        "\"range = ${drawRange.range}")

        animator?.addUpdateListener { listener ->

            val value = animator?.animatedValue as Int

            // Integer animation often yields the same value on several ticks, so the listener is
            // notified and the view redrawn only when the frame number changes.
            if (currentFrame != value) {
                currentFrame = value
                Logger.warn(TAG, "update frame listener = $currentFrame")
                drawListener?.onDrawFrame(currentFrame, reverse)
                invalidate()
            }
        }
        animator?.addListener(object  : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {

            }

            // On end, stopAnimation removes this animator's listeners. If fillAfter is set,
            // currentFrame is pinned to the last frame played: from when reversed, destination
            // otherwise.
            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
                stopAnimation()
                if (fillAfter) {
                    if (reverse) currentFrame = from else currentFrame = destination
                }
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }
        })

        // reverse() plays the animator from destination down to from.
        if (reverse)
            animator?.reverse()
        else
            animator?.start()
    }

    // When no animator has been built, this only logs; the animator reference is kept after
    // cancelling.
    fun stopAnimation() {
        Logger.warn(TAG, "stop animation")
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    /********************************
     * <Listener>
     *******************************/

    interface FrameDrawListener_Head {
        /**
         * Receives each new frame and the reverse flag given to startAnimation, before the view is
         * invalidated.
         */
        fun onDrawFrame(currentFrame : Int, reverse : Boolean)
    }

}
