// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK: the media to play, by URI (c = fromUri).
package com.alrebex.playercommon.exoplayer2

class MediaItem private constructor(val uri: String) {
    companion object {
        fun fromUri(uri: String) = MediaItem(uri)

        fun c(uri: String) = fromUri(uri)
    }
}
