/*
 * Registers a statistics service that stores a chosen music file's path and id in the shared
 * StatisticHolder info, filed under the type that MusicUpload.uploadType returns for the path.
 */
package statistics

import com.bi.baseapi.statistics.IStatisticsService
import com.bi.minivideo.main.camera.statistic.StatisticHolder
import music.MusicUpload
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IStatisticsService::class)
class StatisticsServiceImpl : IStatisticsService {
    override fun collectMusicInfo(fromPath: String, musicId: Long) {
        StatisticHolder.info.musicType = MusicUpload.uploadType(fromPath)
        // Types "2" and "1" fill their own fields; any other type value falls into the "Other"
        // fields, and each call overwrites that slot's earlier id and path.
        if (StatisticHolder.info.musicType == "2") {
            StatisticHolder.info.musicIdType2 = musicId.toString()
            StatisticHolder.info.musicPathType2 = fromPath
        } else if (StatisticHolder.info.musicType == "1") {
            StatisticHolder.info.musicIdType1 = musicId.toString()
            StatisticHolder.info.musicPathType1 = fromPath
        } else {
            StatisticHolder.info.musicIdOther = musicId.toString()
            StatisticHolder.info.musicPathOther = fromPath
        }
    }

    /**
     * Does nothing; musicId is ignored.
     */
    override fun reportUserMusic(musicId: Long) {
    }
}
