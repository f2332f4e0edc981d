/*
 * Turns a template's inputs into a TimelineConfig and a SkyInputConfig. The size comes from the
 * merged video's first rect, and the template video becomes clip0 with its duration. Each input
 * path is named input<bean index>_<slot>: video inputs become clips, the first one clearing clip0,
 * and all others become effects. Each path also gets a sky input item naming its clip or effect.
 */
package com.ai.material.videoeditor3.timeline

import android.media.MediaMetadataRetriever
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.timeline.SkyInputConfig
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import java.io.File

/**
 * Builds the timeline of a template that has no timeline0.sky: the template's clip (a video input
 * takes its place), one effect for each other input file, and the sky input items that tie each
 * input file to its clip or effect.
 */
class TimelineConverter {

    class Result(private val timelineConfig: TimelineConfig, private val skyInputConfig: SkyInputConfig) {
        fun timelineConfig() = timelineConfig
        fun skyInputConfig() = skyInputConfig
    }

    fun convert(inputBeans: List<InputBean>, videoInputBean: VideoInputBean, uiInfoConf: UIInfoConf?, projectPath: String): Result {
        val config = TimelineConfig()
        val skyInput = SkyInputConfig()
        val rect = uiInfoConf?.videoConfig?.mergedVideo?.videoConfig?.rect?.firstOrNull()
        // A missing rect gives a width and height of 0.
        config.width = rect?.width ?: 0
        config.height = rect?.height ?: 0
        val video = videoInputBean.videoPath
        if (!video.isNullOrEmpty()) {
            config.clips.add(TimelineConfig.Res("clip0", video))
            config.duration = durationMs(File(projectPath, video))
        }
        var templateClipReplaced = false
        inputBeans.forEachIndexed { index, bean ->
            val paths = bean.multiPath?.mapNotNull { it.path } ?: listOfNotNull(bean.path)
            paths.forEachIndexed { slot, path ->
                val name = "input${index}_$slot"
                if (InputBean.TYPE_VIDEO.equals(bean.type, true) || InputBean.TYPE_MULTI_VIDEO.equals(bean.type, true)) {
                    // Example: inputs [image a.png, video with paths v1, v2] give effect input0_0
                    // and clips input1_0 and input1_1, with clip0 gone; the duration stays that of
                    // the template video.
                    if (!templateClipReplaced) {
                        config.clips.clear()
                        templateClipReplaced = true
                    }
                    config.clips.add(TimelineConfig.Res(name, path))
                } else {
                    config.effects.add(TimelineConfig.Res(name, path))
                }
                skyInput.items.add(SkyInputConfig.Item(path, mutableListOf(name)))
            }
        }
        return Result(config, skyInput)
    }

    /**
     * Reads the container's duration in milliseconds; a missing file, missing or unparsable
     * metadata, or any exception gives 0, and the retriever is released once created.
     */
    private fun durationMs(file: File): Long {
        if (!file.isFile) return 0
        return try {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            0
        }
    }
}
