package com.bi.basesdk.upload

/** A music file the user uploaded: its name, uploaded URL, local path and duration (s). */
class MusicFileMeta(
        var musicName: String = "",
        var resourceUrl: String = "",
        var filePath: String = "",
        var duration: Long = 0
)
