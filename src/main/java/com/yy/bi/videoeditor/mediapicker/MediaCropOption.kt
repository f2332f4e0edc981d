package com.yy.bi.videoeditor.mediapicker

import java.io.Serializable

/** How one picked item is cropped: aspect ratio, output size, longest length (s), ratio type and mask. */
class MediaCropOption : Serializable {
    var aspectX = 0
    var aspectY = 0
    var outputX = 0
    var outputY = 0
    var maxLength = 0
    var aspectRatioType = 0
    var maskFilePath: String? = null
}
