/*
 * Exposes the repository through the registered uploaded-music service interface, converting each
 * stored record to a music item on read and forwarding inserts unchanged.
 */
package app.music.upload

import com.bi.basesdk.upload.MusicFileMeta
import com.bi.musicstore.music.MusicItem
import com.bi.musicstorewrapper.IUploadedMusicService
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IUploadedMusicService::class)
class UploadedMusicServiceImpl : IUploadedMusicService {

    override fun getAllMusicList(): List<MusicItem> = UploadedMusicRepository.findAllMusic().map { it.toMusicItem() }

    override fun insert(meta: MusicFileMeta, coverPath: String) {
        UploadedMusicRepository.insertMusic(meta, coverPath)
    }

}
