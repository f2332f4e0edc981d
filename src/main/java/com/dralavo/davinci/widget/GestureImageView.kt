package com.dralavo.davinci.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import java.io.File
import java.io.FileOutputStream

/**
 * The photo with its mask drawn over it, tinted; a finger paints the mask (mask mode) or erases it.
 * Each stroke can be undone and redone.
 */
class GestureImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    interface ICallback {
        fun onUndoRedoChanged(canUndo: Boolean, canRedo: Boolean)
    }

    private var callback: ICallback? = null
    private var mask: Bitmap? = null
    private val undoStack = ArrayList<Bitmap>()
    private val redoStack = ArrayList<Bitmap>()
    private var maskMode = true
    private var paintWidth = 40f
    private var zoomViewShape = 0
    private var changed = false
    private var path: Path? = null
    private val maskPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply { alpha = 128 }
    private val tint = Paint().apply { color = Color.argb(255, 255, 64, 129) }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setICallback(callback: ICallback?) {
        this.callback = callback
    }

    fun setZoomViewShape(shape: Int) {
        zoomViewShape = shape
    }

    fun setMaskMode(enable: Boolean) {
        maskMode = enable
    }

    fun setMaskPaintWidth(width: Int) {
        paintWidth = width.toFloat()
    }

    fun hasChanged(): Boolean = changed

    fun setHasChanged(changed: Boolean) {
        this.changed = changed
    }

    /** The mask being edited, a copy of [bitmap]. */
    fun initMask(bitmap: Bitmap?) {
        mask = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        clearHistory()
        invalidate()
    }

    fun clearMaskBitmap() {
        mask = null
        clearHistory()
        invalidate()
    }

    fun reset() {
        clearHistory()
        changed = false
        invalidate()
    }

    private fun clearHistory() {
        undoStack.clear()
        redoStack.clear()
        callback?.onUndoRedoChanged(false, false)
    }

    fun undo() = swap(undoStack, redoStack)

    fun redo() = swap(redoStack, undoStack)

    private fun swap(from: ArrayList<Bitmap>, to: ArrayList<Bitmap>) {
        val current = mask ?: return
        val previous = from.removeLastOrNull() ?: return
        to.add(current)
        mask = previous
        changed = true
        callback?.onUndoRedoChanged(undoStack.isNotEmpty(), redoStack.isNotEmpty())
        invalidate()
    }

    /** Writes the edited mask as a PNG. */
    fun saveMaskTo(path: String) {
        val bmp = mask ?: return
        FileOutputStream(File(path)).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun onSaveInstanceStateSerializable(state: Bundle) {
        state.putBoolean("mask_mode", maskMode)
        state.putFloat("paint_width", paintWidth)
    }

    fun onRestoreInstanceStateSerializable(state: Bundle) {
        maskMode = state.getBoolean("mask_mode", maskMode)
        paintWidth = state.getFloat("paint_width", paintWidth)
    }

    /** Maps view coordinates to the mask's pixels: the image matrix, then the drawable-to-mask scale. */
    private fun viewToMask(): Matrix? {
        val bmp = mask ?: return null
        val d = drawable ?: return null
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return null
        val m = Matrix(imageMatrix)
        m.preScale(d.intrinsicWidth.toFloat() / bmp.width, d.intrinsicHeight.toFloat() / bmp.height)
        val inverse = Matrix()
        return if (m.invert(inverse)) inverse else null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = mask ?: return
        val toMask = viewToMask() ?: return
        val toView = Matrix()
        toMask.invert(toView)
        val layer = canvas.saveLayer(null, null)
        canvas.drawBitmap(bmp, toView, maskPaint)
        tint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawPaint(tint)
        tint.xfermode = null
        canvas.restoreToCount(layer)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bmp = mask ?: return super.onTouchEvent(event)
        val toMask = viewToMask() ?: return super.onTouchEvent(event)
        val pt = floatArrayOf(event.x, event.y)
        toMask.mapPoints(pt)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> path = Path().apply { moveTo(pt[0], pt[1]) }
            MotionEvent.ACTION_MOVE -> path?.lineTo(pt[0], pt[1])
            MotionEvent.ACTION_UP -> {
                val stroke = path ?: return true
                stroke.lineTo(pt[0] + 0.1f, pt[1] + 0.1f)
                undoStack.add(bmp.copy(Bitmap.Config.ARGB_8888, true))
                redoStack.clear()
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    strokeWidth = paintWidth * toMask.mapRadius(1f)
                    color = Color.WHITE
                    if (!maskMode) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
                Canvas(bmp).drawPath(stroke, paint)
                path = null
                changed = true
                callback?.onUndoRedoChanged(true, false)
            }
            MotionEvent.ACTION_CANCEL -> path = null
        }
        invalidate()
        return true
    }
}
