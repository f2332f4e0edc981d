/*
 * Holds the edit record for one video or image: fixed source and destination paths, plus settable
 * trim times, crop rect, source and output sizes and sky names.
 */
package com.ai.material.videoeditor3.ui.collector

import android.graphics.Rect

data class Modification(val srcPath: String, val dstPath: String, //原始路径，最终文件路径
                        var trimStartTimeMs: Long = 0L, //TRIM (START)
                        var trimEndTimeMs: Long = 0L, //TRIM (END)
                        var rect: Rect? = null, //CROP
                        var srcWidth: Int = 0, //原视频/图片宽度
                        var srcHeight: Int = 0, //原视频/图片高度
                        var outputWidth: Int = 0, //输出宽度
                        var outputHeight: Int = 0,//输出高度
                        var skyName: MutableList<String>? = null //SKY
)
