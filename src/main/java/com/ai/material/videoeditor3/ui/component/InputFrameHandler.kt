package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.component.InputFrameComponent
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils
import java.io.File

/**
 * [InputFrameComponent]'s handler: the picked images, or the frames taken from the picked video, replace
 * the template's frame files (sequenceFrameCfg.framePathList) in order, spread over them when the counts
 * differ, each filled into the input's size.
 */
class InputFrameHandler(private val context: Context, private val inputResourcePath: String) :
    InputComponentTask<InputFrameComponent>() {

    override fun execute(inputComponent: InputFrameComponent, listener: ComponentTaskListener, modificationCollector: ModificationCollector) {
        val bean = inputComponent.getCfg()
        val frames = inputComponent.getPickedResources().mapNotNull { it.uri }
        val slots = bean.sequenceFrameCfg?.framePathList.orEmpty()
        if (frames.isNotEmpty()) slots.forEachIndexed { i, slot ->
            val target = File(VideoEditOptions.getResAbsolutePath(inputResourcePath, slot))
            if (VeImageAutoScaleUtils.scaleToFile(frames[i * frames.size / slots.size], target, bean.width.toFloat(),
                    bean.height.toFloat(), VeImageAutoScaleUtils.MODE_FILL)) modificationCollector.addModificationByFile(target, target)
        }
        proceed()
    }
}
