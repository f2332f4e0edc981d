/*
 * Accumulates a template post's status: result codes, server message, the two stage progress
 * values and the returned moment. It is an Exception, so it can be thrown.
 */
package com.dralavo.templatemaker.post.bean

import com.ai.fly.base.wup.VF.MomentWrap
import kotlin.annotation.Retention

data class CustomTmpPostResult(
    var resultCode: Int = 0,
    var tmpPostServerCode: Int = 0,
    var tmpPostServerMsg: String? = null,
    var bgVideoPostProgress: Float = 0f,
    var customTmpPostProgress: Float = 0f,
    var momentWrap: MomentWrap? = null
) : Exception() {

    /**
     * Restores every field to its constructor default, so one instance can be reused across posts.
     */
    fun reset() {
        resultCode = 0
        tmpPostServerCode = 0
        tmpPostServerMsg = null
        bgVideoPostProgress = 0f
        customTmpPostProgress = 0f
        momentWrap = null
    }

    @Retention(value = AnnotationRetention.SOURCE)
    annotation class CustomTmpPostResultMarker {
        companion object TmpMarkerHolder
    }
}
