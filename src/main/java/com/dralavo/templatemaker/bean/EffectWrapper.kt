package com.dralavo.templatemaker.bean

import android.graphics.Matrix
import org.json.JSONArray
import org.json.JSONObject

/**
 * An effect added to the maker's filter group: its filter id, its UI config and where it stands in the
 * video: the outer transform (the effect's frame) and the inner one (the input picture in it).
 */
class EffectWrapper(val effectId: Int, val uiInfoConf: UiInfoConf?, var outerTransformInfo: TransformInfo?, var innerTransformInfo: TransformInfo?) {

    class UiInfoConf(val needFrequency: Boolean = false)

    /** A transform in video pixels: the centre, the size at scale 1, the scale and the rotation (degrees). */
    class TransformInfo(var centerX: Float, var centerY: Float, var width: Float, var height: Float, var scale: Float = 1f, var rotation: Float = 0f) {
        /** The matrix that takes the unit square centred on 0 to this place in the video. */
        fun matrix(): FloatArray = FloatArray(9).also {
            Matrix().apply { setScale(width * scale, height * scale); postRotate(rotation); postTranslate(centerX, centerY) }.getValues(it)
        }
    }

    /** The transforms as the filter's matrix option: {"outer": [9], "inner": [9]}; null when there is none. */
    fun matrixTransformJson(): String? {
        if (outerTransformInfo == null && innerTransformInfo == null) return null
        val json = JSONObject()
        outerTransformInfo?.let { json.put("outer", JSONArray(it.matrix().map { v -> v.toDouble() })) }
        innerTransformInfo?.let { json.put("inner", JSONArray(it.matrix().map { v -> v.toDouble() })) }
        return json.toString()
    }
}
