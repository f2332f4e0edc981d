/*
 * Keeps an ordered list of layers and draws each one's outline, the selected layer in opaque white
 * and the others half transparent. Raw touch events become changes to the selected layer's centre,
 * scale and rotation, and each change is reported to the listener. A GestureDetector sees every
 * event first and reports taps and double taps on the current selection. The last finger position,
 * span and angle persist between events, so ACTION_DOWN and ACTION_POINTER_DOWN must set them
 * before ACTION_MOVE uses them.
 */
package com.dralavo.templatemaker.ui.editpanel.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Shows the effects' layers over the video and lets the user adjust them: a touch selects the top layer under it,
 * one finger moves it (its centre kept in the edit rect), two fingers scale and turn it.
 */
class TMAdjustView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Drawn in list order, so later layers paint over earlier ones; the hit test searches from the
     * end so the topmost one wins.
     */
    private val layers = ArrayList<AdjustLayer>()
    private val editRect = Rect()
    private var listener: OnLayerChangedListener? = null
    private var selected: AdjustLayer? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var lastAngle = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2 * resources.displayMetrics.density }
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Taps are reported only while a layer is selected.
        override fun onSingleTapUp(e: MotionEvent) = selected?.also { listener?.onLayerTapped(it) } != null
        override fun onDoubleTap(e: MotionEvent) = selected?.also { listener?.onLayerDoubleTapped(it) } != null
    })

    val selectedLayer: AdjustLayer? get() = selected

    fun setSelectedLayer(layer: AdjustLayer?) {
        selected = layer
        invalidate()
    }

    fun setOnLayerChangedListener(listener: OnLayerChangedListener?) {
        this.listener = listener
    }

    fun addLayer(layer: AdjustLayer) {
        layers.add(layer)
        invalidate()
    }

    fun removeLayer(layer: AdjustLayer) {
        layers.remove(layer)
        if (selected === layer) selected = null
        invalidate()
    }

    fun setEditRect(rect: Rect) {
        editRect.set(rect)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        layers.forEach {
            paint.color = if (it === selected) Color.WHITE else 0x80FFFFFF.toInt()
            it.draw(canvas, paint)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The detector runs before the selection changes. A double tap fires on the second
        // ACTION_DOWN, so it reports the layer chosen by the first touch. A single tap fires on
        // ACTION_UP, after its own DOWN has made the selection.
        gestures.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The hit test uses each layer's own rotation and scale. A touch on empty space
                // selects null, and the listener hears only of actual changes.
                val hit = layers.lastOrNull { it.contains(e.x, e.y) }
                if (hit !== selected) {
                    setSelectedLayer(hit)
                    listener?.onLayerSelected(hit)
                }
                lastX = e.x
                lastY = e.y
            }
            // Span and angle are sampled only when the second finger lands; a third finger does
            // not reset them, and moves keep measuring pointers 0 and 1.
            MotionEvent.ACTION_POINTER_DOWN -> if (e.pointerCount == 2) {
                lastSpan = span(e)
                lastAngle = angle(e)
            }
            MotionEvent.ACTION_MOVE -> selected?.let { layer ->
                if (e.pointerCount >= 2) {
                    val s = span(e)
                    val a = angle(e)
                    // Scaling is relative: a stored span of 100 px and a current one of 150 px
                    // multiply the scale by 1.5. A stored span of 0 skips one step instead of
                    // dividing by zero.
                    if (lastSpan > 0) layer.scale *= s / lastSpan
                    // Adds the change in the fingers' angle in degrees; crossing the ±180°
                    // boundary of atan2 adds about 360°, which leaves the drawn box the same.
                    layer.rotation += a - lastAngle
                    lastSpan = s
                    lastAngle = a
                } else {
                    // Only the centre is clamped to the edit rect, so the box itself may reach
                    // past it; two-finger moves change scale and rotation but not position.
                    layer.centerX = (layer.centerX + e.x - lastX).coerceIn(editRect.left.toFloat(), editRect.right.toFloat())
                    layer.centerY = (layer.centerY + e.y - lastY).coerceIn(editRect.top.toFloat(), editRect.bottom.toFloat())
                    lastX = e.x
                    lastY = e.y
                    // A drag is reported only for one-finger moves, while onLayerTransformed
                    // follows every move of a selected layer.
                    listener?.onLayerDragged(layer)
                }
                listener?.onLayerTransformed(layer)
                invalidate()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When one of two fingers lifts, the drag restarts from the other finger so the
                // layer does not jump toward it.
                val other = if (e.actionIndex == 0) 1 else 0
                lastX = e.getX(other)
                lastY = e.getY(other)
            }
            // The release is reported even when the touch only selected a layer without moving it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> selected?.let { listener?.onLayerReleased(it) }
        }
        return true
    }

    /**
     * Distance between pointer 0 and pointer 1 in pixels; for example, points (0,0) and (30,40)
     * give 50.
     */
    private fun span(e: MotionEvent) = Math.hypot((e.getX(1) - e.getX(0)).toDouble(), (e.getY(1) - e.getY(0)).toDouble()).toFloat()

    private fun angle(e: MotionEvent) = Math.toDegrees(Math.atan2((e.getY(1) - e.getY(0)).toDouble(), (e.getX(1) - e.getX(0)).toDouble())).toFloat()
}
