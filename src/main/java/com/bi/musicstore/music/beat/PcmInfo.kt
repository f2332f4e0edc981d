package com.bi.musicstore.music.beat

import androidx.annotation.Keep

/** The level (0..1) of the music at a time (ms); Gson fills it from the beat config's pcmList. */
@Keep
class PcmInfo(val time: Int, val value: Float)
