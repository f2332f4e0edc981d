package com.bi.minivideo.data.bean

/** A push's "payload" extra (JSON): the link it opens. */
class PushPayloadData {
    var skiplink: String? = null
}
