package com.bi.minivideo.main.camera.statistic

/** The music of the video being made, as its statistics report it (set by IStatisticsService.collectMusicInfo). */
object StatisticHolder {
    @JvmField
    val info = MusicInfo()

    class MusicInfo {
        var musicType: String? = null
        var musicIdType1: String? = null
        var musicPathType1: String? = null
        var musicIdType2: String? = null
        var musicPathType2: String? = null
        var musicIdOther: String? = null
        var musicPathOther: String? = null
    }
}
