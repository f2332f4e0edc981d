package com.yy.bi.videoeditor.cropper

/** The smart clip task, as far as InputVideoInfo names it: the kind of an input. */
class SmartClipVideoTask {
    enum class InputMediaType { VIDEO, IMAGE }
}
