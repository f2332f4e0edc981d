/*
 * Turns the component's picked clips into Modifications by pairing clip i with multiPath slot i,
 * records them in the collector and then continues the chain with proceed(). A clip with no
 * matching slot, or a slot whose path resolves to null, is skipped without an error.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions

/**
 * [InputMultiVideoComponent]'s handler: each picked clip replaces the template file of its slot
 * (multiPath), with its span, sizes and crop area (a still image spans the slot's length).
 */
class InputMultiVideoHandler(private val context: Context, private val inputResourcePath: String) :
    InputComponentTask<InputMultiVideoComponent>() {

    override fun execute(inputComponent: InputMultiVideoComponent, listener: ComponentTaskListener, modificationCollector: ModificationCollector) {
        val slots = inputComponent.inputBean.multiPath.orEmpty()
        inputComponent.getVideoList().forEachIndexed { index, data ->
            val slot = slots.getOrNull(index) ?: return@forEachIndexed
            val target = VideoEditOptions.getResAbsolutePath(inputResourcePath, slot.path) ?: return@forEachIndexed
            modificationCollector.addModification(Modification(target, data.filepath).apply {
                // Still images have no trim of their own, so they start at 0 and end at the slot's
                // maxLength. For example, a maxLength of 3000 gives the span 0 to 3000.
                trimStartTimeMs = if (data.isVideo) data.startTimeMs else 0
                trimEndTimeMs = if (data.isVideo) data.endTimeMs else slot.maxLength.toLong()
                srcWidth = data.srcWidth
                srcHeight = data.srcHeight
                outputWidth = data.outputWidth
                outputHeight = data.outputHeight
                rect = data.clipRect?.toRect()
            })
        }
        // Runs even when no clip was recorded, so the chain goes on for an empty pick.
        proceed()
    }
}
