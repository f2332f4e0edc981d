/*
 * Sly message posted on each play state change, with the recorded path and item.
 */
package com.bi.musicstore.music.player

import com.bi.musicstore.music.MusicItem
import tv.athena.core.sly.SlyMessage

class MSPlayerStateChangedEvent(
    val playerState: Int,//播放状态，播放/结束/
    val musicPath: String?,
    val musicItem: MusicItem?,
) : SlyMessage
