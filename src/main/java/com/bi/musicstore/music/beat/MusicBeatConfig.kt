package com.bi.musicstore.music.beat

/** A music's beat points and its PCM level curve, read from its beat config file. */
class MusicBeatConfig(beatList: List<BeatInfo>?, pcmList: List<PcmInfo>?) {
    @JvmField
    val mBeatInfos: List<BeatInfo>? = beatList

    @JvmField
    val mPcmInfos: List<PcmInfo>? = pcmList
}
