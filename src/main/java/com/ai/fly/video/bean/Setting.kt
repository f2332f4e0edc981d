/*
 * Player settings with defaults: mandatoryUse264 as the string "0" plus four log-upload flags;
 * @Keep stops shrinking from removing or renaming them.
 */
package com.ai.fly.video.bean

import androidx.annotation.Keep

@Keep
data class Setting(
    val mandatoryUse264: String = "0",
    var uploadNormalVideoLog: Boolean = false,
    var uploadErrorVideoLog: Boolean = false,
    var uploadNormalVideoLogFireBase: Boolean = true,
    var uploadErrorVideoLogFireBase: Boolean = true
)
