/*
 * Describes one clip to produce: the source video, its range as a pair of values, where to write
 * it, an optional image effect and resource path, and its index among total clips; only index can
 * change after creation.
 */
package com.yy.bi.videoeditor.cropper

import com.yy.bi.videoeditor.pojo.InputBean

data class ClipVideoInfo constructor(val inputInfo: InputVideoInfo,
                                     val clipRange: Pair<Long, Long>,
                                     val outputPath: String,
                                     val imageEffect: InputBean.ImageEffect?,
                                     val resPath: String?,
                                     var index: Int,
                                     val total: Int) {

    override fun toString(): String {
        return "ClipVideoInfo(inputInfo=$inputInfo, clipRange=$clipRange, outputPath='$outputPath', imageEffect=$imageEffect, resPath=$resPath, index=$index, total=$total)"
    }
}
