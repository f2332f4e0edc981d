package com.ai.material.pro.ui.panel.download

/** One file to download: from url to path, its id and what it is for, and its state (status 0 loading, 1 done, 2 failed; progress 0..1). */
open class BaseDownloadTask<T>(val url: String, val path: String, val id: String, val extData: T) {
    var status: Int = -1
    var progress: Float = 0f
}
