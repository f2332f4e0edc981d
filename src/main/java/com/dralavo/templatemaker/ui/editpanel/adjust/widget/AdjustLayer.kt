package com.dralavo.templatemaker.ui.editpanel.adjust.widget

import android.graphics.Canvas
import android.graphics.Paint

/** A box that the adjust view moves, scales and turns: centre and size (at scale 1) in view pixels, rotation in degrees. */
open class AdjustLayer(var centerX: Float = 0f, var centerY: Float = 0f, var width: Float = 0f, var height: Float = 0f, var scale: Float = 1f, var rotation: Float = 0f) {

    /** Whether the view point (x, y) falls in the turned, scaled box. */
    fun contains(x: Float, y: Float): Boolean {
        val r = Math.toRadians(-rotation.toDouble())
        val dx = x - centerX
        val dy = y - centerY
        val lx = dx * Math.cos(r) - dy * Math.sin(r)
        val ly = dx * Math.sin(r) + dy * Math.cos(r)
        return Math.abs(lx) <= width * scale / 2 && Math.abs(ly) <= height * scale / 2
    }

    fun draw(canvas: Canvas, paint: Paint) {
        canvas.save()
        canvas.rotate(rotation, centerX, centerY)
        canvas.drawRect(centerX - width * scale / 2, centerY - height * scale / 2, centerX + width * scale / 2, centerY + height * scale / 2, paint)
        canvas.restore()
    }
}

/** The layer of an effect's input picture (the inner transform). */
class ImageLayer : AdjustLayer()

/** The layer of an effect's frame (the outer transform). */
class TransformLayer : AdjustLayer()

interface OnLayerChangedListener {
    fun onLayerTapped(layer: AdjustLayer)
    fun onLayerSelected(layer: AdjustLayer?)
    fun onLayerDoubleTapped(layer: AdjustLayer)
    fun onLayerDragged(layer: AdjustLayer)
    fun onLayerTransformed(layer: AdjustLayer)
    fun onLayerReleased(layer: AdjustLayer)
}
