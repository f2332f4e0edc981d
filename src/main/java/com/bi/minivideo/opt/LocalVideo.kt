package com.bi.minivideo.opt

/** A recorded video's draft, as far as PutLocationOnVideo fills it: where it was made. */
class LocalVideo {
    var locationLatitude: String? = null
    var locationLongitude: String? = null
}
