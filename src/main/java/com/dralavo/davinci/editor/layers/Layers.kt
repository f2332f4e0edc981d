/*
 * Places each layer on the canvas by a centre, a scale and a rotation, so every subclass draws its
 * content around the origin and the shared draw, outline and hit-test code applies the same
 * transform. BlankLayer, ImageLayer, SegmentLayer and TextLayer draw through that transform.
 * ImageBgLayer and ImageMaskLayer draw nothing through it; they are painted by drawFitted into the
 * container instead. saveState writes a bundle, and LayerFactory.fromState switches on its "kind"
 * key to build the layer back, then copies the common transform and extras with restoreCommon.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import com.dralavo.davinci.util.BitmapLoader
import java.io.File

/**
 * One layer of the editor's canvas: its content drawn around (centerX, centerY), scaled and rotated.
 * The bundle carries the layer's extras (the ad lock of a background or sticker).
 */
abstract class BaseLayer(val context: Context) {
    /**
     * Extras are merged into this bundle on restore by putAll, not replaced, so keys set before
     * restoreCommon survive unless overwritten.
     */
    val bundle = Bundle()
    var centerX = 0f
    var centerY = 0f
    var scale = 1f
    var rotation = 0f

    abstract val width: Int
    abstract val height: Int

    /** Draws the content with its centre at the origin. */
    protected abstract fun drawContent(canvas: Canvas)

    open val selectable: Boolean get() = true

    fun draw(canvas: Canvas) {
        // save and restoreToCount keep this layer's transform from leaking into the next layer
        // drawn on the same canvas.
        val count = canvas.save()
        // Order matters: content is scaled in its own frame, then rotated about the centre, then
        // moved to it.
        canvas.translate(centerX, centerY)
        canvas.rotate(rotation)
        canvas.scale(scale, scale)
        drawContent(canvas)
        canvas.restoreToCount(count)
    }

    fun drawOutline(canvas: Canvas, paint: Paint) {
        val count = canvas.save()
        canvas.translate(centerX, centerY)
        canvas.rotate(rotation)
        canvas.scale(scale, scale)
        // The rectangle is in unscaled local units, so it is scaled and rotated along with the
        // layer and matches the drawn content.
        canvas.drawRect(RectF(-width / 2f, -height / 2f, width / 2f, height / 2f), paint)
        canvas.restoreToCount(count)
    }

    /** True when the point (in canvas coordinates) lies on the layer. */
    fun contains(x: Float, y: Float): Boolean {
        // Undoes draw's transform: rotates the offset from the centre by -rotation, then divides
        // by scale. Example: centre (0,0), rotation 90, scale 2, point (0,10) gives lx = (0 -
        // 10*(-1))/2 = 5 and ly = 0; a 20x4 layer contains it.
        val rad = Math.toRadians(-rotation.toDouble())
        val dx = x - centerX
        val dy = y - centerY
        val lx = (dx * Math.cos(rad) - dy * Math.sin(rad)) / scale
        val ly = (dx * Math.sin(rad) + dy * Math.cos(rad)) / scale
        // A layer with zero width and height, such as an image layer without a bitmap, contains
        // only its exact centre.
        return Math.abs(lx) <= width / 2f && Math.abs(ly) <= height / 2f
    }

    /** The layer's state to keep across a recreation; LayerFactory.fromState builds it back. */
    open fun saveState(): Bundle = Bundle().apply {
        putFloat("cx", centerX); putFloat("cy", centerY); putFloat("scale", scale); putFloat("rotation", rotation)
        putBundle("extras", bundle)
    }

    internal fun restoreCommon(state: Bundle) {
        centerX = state.getFloat("cx"); centerY = state.getFloat("cy")
        // Missing scale falls back to 1; missing position and rotation fall back to 0.
        scale = state.getFloat("scale", 1f); rotation = state.getFloat("rotation")
        state.getBundle("extras")?.let { bundle.putAll(it) }
    }
}

/** The canvas' base: as large as the container, draws nothing, never selected. */
class BlankLayer(context: Context, override val width: Int, override val height: Int) : BaseLayer(context) {
    override val selectable: Boolean get() = false
    override fun drawContent(canvas: Canvas) {}
    /**
     * Width and height are constructor values, so they are stored for fromState to rebuild the
     * layer.
     */
    override fun saveState(): Bundle = super.saveState().apply { putString("kind", "blank"); putInt("w", width); putInt("h", height) }
}

/** A picture layer (a sticker or a picked image) from an image file. */
open class ImageLayer(context: Context, val filePath: String, val bitmap: Bitmap?) : BaseLayer(context) {
    /**
     * With no decoded bitmap the layer is 0x0 and draws nothing.
     */
    override val width: Int get() = bitmap?.width ?: 0
    override val height: Int get() = bitmap?.height ?: 0
    override fun drawContent(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, -it.width / 2f, -it.height / 2f, null) }
    }

    override fun saveState(): Bundle = super.saveState().apply { putString("kind", "image"); putString("path", filePath) }
}

/** The cut-out of a segmented photo; segmentId is the tag of its segment item. */
class SegmentLayer(context: Context, filePath: String, bitmap: Bitmap?) : ImageLayer(context, filePath, bitmap) {
    var segmentId: String? = null

    /**
     * segmentId is written under its own key and set again by fromState after the segment layer is
     * rebuilt.
     */
    override fun saveState(): Bundle = super.saveState().apply { putString("kind", "segment"); putString("segmentId", segmentId) }
}

/** A text on a filled background. */
class TextLayer(context: Context, text: String, var textColor: Int, var bgColor: Int) : BaseLayer(context) {
    var text: String = text
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 48f }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val padding = 16

    /**
     * Measured on each access at text size 48 plus 16 padding per side, so setContent changes the
     * size and the hit area at once.
     */
    override val width: Int get() = paint.measureText(text).toInt() + padding * 2
    override val height: Int get() = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt() + padding * 2

    fun setContent(content: String) { text = content }
    fun setForegroundColor(color: Int) { textColor = color }
    fun setBackgroundColor(color: Int) { bgColor = color }

    override fun drawContent(canvas: Canvas) {
        bgPaint.color = bgColor
        canvas.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, bgPaint)
        paint.color = textColor
        // The baseline sits at top + padding - ascent; ascent is negative, so the glyphs' top
        // lands padding below the rectangle's top.
        canvas.drawText(text, -width / 2f + padding, -height / 2f + padding - paint.fontMetrics.ascent, paint)
    }

    override fun saveState(): Bundle = super.saveState().apply {
        putString("kind", "text"); putString("text", text); putInt("fg", textColor); putInt("bg", bgColor)
    }
}

/**
 * A full-canvas picture (the background, or the mask drawn over the layers): width and height are
 * the picture's own; it is drawn fitted and centred in the container.
 */
open class ImageBgLayer(context: Context, val filePath: String, val bitmap: Bitmap?, var containerWidth: Int, var containerHeight: Int) :
    BaseLayer(context) {
    override val width: Int get() = bitmap?.width ?: 0
    override val height: Int get() = bitmap?.height ?: 0
    /**
     * draw() paints nothing here because drawContent is empty; drawFitted ignores centre, scale
     * and rotation.
     */
    override val selectable: Boolean get() = false

    override fun drawContent(canvas: Canvas) {}

    fun drawFitted(canvas: Canvas) {
        val bmp = bitmap ?: return
        if (containerWidth <= 0 || containerHeight <= 0) return
        // The larger ratio fits the whole picture inside the container. Example: 2000x1000 in
        // 1000x1000 gives ratio 2, so 1000x500 at top 250. A smaller picture has a ratio below 1
        // and is scaled up.
        val ratio = maxOf(bmp.width.toFloat() / containerWidth, bmp.height.toFloat() / containerHeight)
        val w = bmp.width / ratio
        val h = bmp.height / ratio
        val left = (containerWidth - w) / 2
        val top = (containerHeight - h) / 2
        canvas.drawBitmap(bmp, null, RectF(left, top, left + w, top + h), null)
    }
}

/**
 * Behaves exactly as ImageBgLayer; only the type differs.
 */
class ImageMaskLayer(context: Context, filePath: String, bitmap: Bitmap?, containerWidth: Int, containerHeight: Int) :
    ImageBgLayer(context, filePath, bitmap, containerWidth, containerHeight)

object LayerFactory {

    private fun decode(context: Context, filePath: String): Bitmap? =
        BitmapLoader.decodeFile(context, filePath)

    fun createSegmentLayer(context: Context, filePath: String): SegmentLayer =
        SegmentLayer(context, filePath, decode(context, filePath))

    fun createImageLayer(context: Context, filePath: String): ImageLayer =
        ImageLayer(context, filePath, decode(context, filePath))

    /**
     * The blank layer's own size is separate from the container's; only its centre comes from the
     * container.
     */
    fun createBlankLayer(context: Context, containerWidth: Int, containerHeight: Int, newLayerWidth: Int, newLayerHeight: Int): BaseLayer =
        BlankLayer(context, newLayerWidth, newLayerHeight).apply {
            centerX = containerWidth / 2f
            centerY = containerHeight / 2f
        }

    /**
     * Background comes before foreground here, while TextLayer takes foreground first; the
     * arguments are swapped to match.
     */
    fun createTextLayer(context: Context, texStr: String, fillBackgroundColor: Int, fillForegroundColor: Int, centerX: Int, centerY: Int): TextLayer =
        TextLayer(context, texStr, fillForegroundColor, fillBackgroundColor).apply {
            this.centerX = centerX.toFloat()
            this.centerY = centerY.toFloat()
        }

    fun createImageBgLayer(context: Context, filePath: String, containerWidth: Int, containerHeight: Int): ImageBgLayer =
        ImageBgLayer(context, filePath, decode(context, filePath), containerWidth, containerHeight)

    fun createImageMaskLayer(context: Context, filePath: String, containerWidth: Int, containerHeight: Int): ImageMaskLayer =
        ImageMaskLayer(context, filePath, decode(context, filePath), containerWidth, containerHeight)

    /** Builds back a layer from BaseLayer.saveState; null for a kind it doesn't know or a file gone. */
    fun fromState(context: Context, state: Bundle): BaseLayer? {
        // Image and segment layers are rebuilt only when the file still exists; otherwise
        // fromState returns null.
        val path = state.getString("path")
        val layer = when (state.getString("kind")) {
            "blank" -> BlankLayer(context, state.getInt("w"), state.getInt("h"))
            "text" -> TextLayer(context, state.getString("text") ?: "", state.getInt("fg", Color.BLACK), state.getInt("bg", Color.WHITE))
            "image" -> if (path != null && File(path).exists()) createImageLayer(context, path) else null
            "segment" -> if (path != null && File(path).exists()) createSegmentLayer(context, path).also {
                it.segmentId = state.getString("segmentId")
            } else null
            else -> null
        }
        // Runs after construction, so the saved transform and extras replace what the factory
        // methods set.
        layer?.restoreCommon(state)
        return layer
    }
}
