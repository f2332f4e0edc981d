package com.yy.bi.videoeditor

/** A failure of the template editor: [uiTips] is what the user is shown, the detail goes to the log. */
class VideoEditException(val uiTips: String?, detail: String?, cause: Throwable? = null) : Exception(detail ?: uiTips, cause) {
    constructor(uiTips: String?, cause: Throwable) : this(uiTips, cause.message, cause)
}
