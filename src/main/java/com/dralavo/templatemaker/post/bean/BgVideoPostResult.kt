/*
 * Holds a background-video post's result code and the server's code and message, and extends
 * Exception so it can be thrown as a failure.
 */
package com.dralavo.templatemaker.post.bean

import kotlin.annotation.Retention

data class BgVideoPostResult(var resultCode: Int = 0, var tmpPostServerCode: Int = 0, var tmpPostServerMsg: String? = null) : Exception(){

    @Retention(value = AnnotationRetention.SOURCE)
    annotation class BgVideoPostResultMarker {
        companion object BgVideoMarkerHolder
    }
}
