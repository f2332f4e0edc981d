/*
 * Declares storage of uploaded music metadata and listing of it as MusicItems, and binds the
 * interface to UploadedMusicServiceImpl for Axis lookup.
 */
package com.bi.musicstorewrapper

import androidx.annotation.Keep
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.musicstore.music.MusicItem
import tv.athena.core.axis.AxisProvider
import app.music.upload.UploadedMusicServiceImpl

@Keep
interface IUploadedMusicService {

    fun insert(item: MusicFileMeta, coverUrl: String)

    fun getAllMusicList(): List<MusicItem>
}

class `IUploadedMusicService$$AxisBinder` : AxisProvider<IUploadedMusicService> {
    /**
     * Each call builds a new UploadedMusicServiceImpl instance.
     */
    override fun buildAxisPoint(clazz: Class<IUploadedMusicService>): IUploadedMusicService {
        return UploadedMusicServiceImpl()
    }
}
