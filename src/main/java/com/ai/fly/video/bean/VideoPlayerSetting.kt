/*
 * Pairs a model_list of strings with a Setting, defaulting to empty and Setting().
 */
package com.ai.fly.video.bean

import androidx.annotation.Keep

@Keep
data class VideoPlayerSetting(
    val model_list: List<String> = emptyList(),
    val setting: Setting = Setting()
)
