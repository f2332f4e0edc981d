package com.dralavo.templatemaker.ui.editpanel.adjust.widget

import android.content.Context
import android.graphics.Rect
import com.dralavo.templatemaker.bean.EffectWrapper
import com.dralavo.templatemaker.bean.EffectWrapper.TransformInfo

/** Makes an effect's layers from its transforms (video pixels) in the edit rect (the video on screen), and writes a moved layer back. */
object AdjustLayerFactory {

    fun createInnerLayer(context: Context, wrapper: EffectWrapper, rect: Rect, videoWidth: Int, videoHeight: Int): AdjustLayer =
        place(ImageLayer(), wrapper.innerTransformInfo, rect, videoWidth, videoHeight)

    fun createOuterLayer(context: Context, wrapper: EffectWrapper, rect: Rect, videoWidth: Int, videoHeight: Int): AdjustLayer =
        place(TransformLayer(), wrapper.outerTransformInfo, rect, videoWidth, videoHeight)

    /** The effect's frame layer, or its picture's where it has no frame. */
    fun createLayer(context: Context, wrapper: EffectWrapper, rect: Rect, videoWidth: Int, videoHeight: Int): AdjustLayer =
        place(TransformLayer(), wrapper.outerTransformInfo ?: wrapper.innerTransformInfo, rect, videoWidth, videoHeight)

    /** Writes the layer's place into the transform it stands for: the inner one for an image layer, else the outer one. */
    fun updateTransformInfo(outer: TransformInfo, inner: TransformInfo, layer: AdjustLayer, editRect: Rect, videoWidth: Int, videoHeight: Int) {
        val info = if (layer is ImageLayer) inner else outer
        val k = editRect.width() / videoWidth.toFloat()
        info.centerX = (layer.centerX - editRect.left) / k
        info.centerY = (layer.centerY - editRect.top) / k
        info.scale = layer.scale
        info.rotation = layer.rotation
    }

    private fun place(layer: AdjustLayer, info: TransformInfo?, rect: Rect, videoWidth: Int, videoHeight: Int) = layer.apply {
        val k = rect.width() / videoWidth.toFloat()
        centerX = rect.left + (info?.centerX ?: videoWidth / 2f) * k
        centerY = rect.top + (info?.centerY ?: videoHeight / 2f) * k
        width = (info?.width ?: videoWidth.toFloat()) * k
        height = (info?.height ?: videoHeight.toFloat()) * k
        scale = info?.scale ?: 1f
        rotation = info?.rotation ?: 0f
    }
}
