package com.bi.musicstore.music

import java.io.File

/**
 * How the host opens the store: where downloads go, whether a pick is cropped to a real file, the
 * clip length and the duration range of the local music listed.
 */
class MSLaunchOption {
    var cacheDir: File? = null
    var needRealClip: Boolean = false
    var clipDurationS: Long = 20
    var minDurationMs: Long = 0
    var maxDurationMs: Long? = null
    var showUploadEntry: Boolean = false
}
