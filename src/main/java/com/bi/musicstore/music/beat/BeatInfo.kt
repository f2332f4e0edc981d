/*
 * A single beat point parsed from a beat config's beatList: time and quality.
 */
package com.bi.musicstore.music.beat

import androidx.annotation.Keep

@Keep
class BeatInfo(val time: Int, val quality: Float)
