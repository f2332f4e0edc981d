package com.yy.bi.videoeditor.mediapicker

import android.net.Uri

/** A picked media file: its uri and its kind (1 image, 2 video). */
class UriResource(val uri: Uri?, val resourceType: Int) {
    /** Whether the image is the user's avatar of a third-party account. */
    var isThirdPartyAvatar = false
}
