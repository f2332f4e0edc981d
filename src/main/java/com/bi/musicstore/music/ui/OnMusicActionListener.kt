package com.bi.musicstore.music.ui

import com.bi.musicstore.music.MusicItem

/** Told when the user confirms a music (with its clip start and duration) or closes the clip dialog. */
interface OnMusicActionListener {
    fun onMusicActionDone(data: MusicItem, startTime: Int, clipDurationS: Int)

    fun onMusicActionClose(data: MusicItem, clipDurationS: Int)
}
