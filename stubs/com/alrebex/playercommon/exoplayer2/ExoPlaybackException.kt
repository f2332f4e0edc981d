// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK: why playback failed.
package com.alrebex.playercommon.exoplayer2

import java.io.IOException

class ExoPlaybackException private constructor(val type: Int, cause: Throwable) : Exception(cause.message, cause) {
    /**
     * Casts cause without checking type, unlike ExoPlayer, which checks it first.
     */
    val sourceException: IOException get() = cause as IOException
    val rendererException: Exception get() = cause as Exception
    val unexpectedException: RuntimeException get() = cause as RuntimeException

    companion object {
        const val TYPE_SOURCE = 0
        const val TYPE_RENDERER = 1
        const val TYPE_UNEXPECTED = 2
        const val TYPE_REMOTE = 3

        fun createForSource(e: IOException) = ExoPlaybackException(TYPE_SOURCE, e)
    }
}
