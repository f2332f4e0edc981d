package com.ai.fly.share

import android.app.Activity

/** Shares a video to the Facebook app. */
class FacebookShare(private var activity: Activity?) {

    /** True when the Facebook app took the video. */
    fun share(filePath: String, text: String?, callback: ((Boolean) -> Unit)?): Boolean {
        val a = activity ?: return false
        val ok = ShareIntents.send(a, filePath, "com.facebook.katana", text)
        callback?.invoke(ok)
        return ok
    }

    fun release() {
        activity = null
    }
}
