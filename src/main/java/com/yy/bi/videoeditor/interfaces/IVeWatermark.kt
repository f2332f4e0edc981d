package com.yy.bi.videoeditor.interfaces

import android.view.View
import android.view.ViewGroup

/** The app's watermark on the editor's timeline and player, and its "remove watermark" button. */
interface IVeWatermark {
    /** Adds the watermark effects to a timeline until [endTime] ms; returns them. */
    fun addWatermarkEffects(skyTimeline: Any, endTime: Int): List<Any>

    fun createButtonView(container: ViewGroup): View?

    fun addMaskEffects(playerFilterSessionWrapper: Any, maskType: Int): List<Int>

    /** The name the export calls [addWatermarkEffects] by. */
    fun addWatermarks(skyTimeline: Any, endTime: Int): List<Any>? = addWatermarkEffects(skyTimeline, endTime)

    /** The name the player calls [createButtonView] by. */
    fun createWatermarkView(container: ViewGroup): View? = createButtonView(container)
}
