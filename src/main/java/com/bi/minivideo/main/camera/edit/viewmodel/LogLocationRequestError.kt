package com.bi.minivideo.main.camera.edit.viewmodel

import app.log2.debugDefault

/**
 * Only logs the error (under the tag of VideoEditViewModel, which is out of the build); no location fields are changed here.
 */
object LogLocationRequestError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        debugDefault(
            "VideoEditViewModel",
            "requestLocation error, cause=" + t.cause + ", message=" + t.message
        )
    }
}
