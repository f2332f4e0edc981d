/*
 * Sly message posted when a seek on the current source completes.
 */
package com.bi.musicstore.music.player

import com.bi.musicstore.music.MusicItem
import tv.athena.core.sly.SlyMessage

class MSPlayerSeekCompletedEvent(
    val musicPath: String?,
    val musicItem: MusicItem?,
) : SlyMessage
