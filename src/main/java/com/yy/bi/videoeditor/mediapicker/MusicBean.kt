package com.yy.bi.videoeditor.mediapicker

import java.io.Serializable

/** A picked music: its name and file, the clip cut from it (file and start, ms), its cover and lyric. */
class MusicBean : Serializable {
    var name: String? = null
    var path: String? = null
    var clipPath: String? = null
    var clipStartTime: Int = 0
    var imgUrl: String? = null
    var lyricUrl: String? = null
}
