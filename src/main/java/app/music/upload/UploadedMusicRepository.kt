/*
 * Stores and reads uploaded music records in an ObjectBox box fetched from the service manager
 * when the object is first used. Reads reuse a query that is built on first call and ordered by
 * id, and inserts copy the upload metadata plus a cover path into a new record.
 */
package app.music.upload

import com.bi.baseapi.service.objectbox.IObjectBoxService
import com.bi.basesdk.service.ServiceManager
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.minivideo.main.music.db.UploadedMusic
import com.bi.minivideo.main.music.db.UploadedMusic_
import io.objectbox.Box
import io.objectbox.query.Query

object UploadedMusicRepository {

    private val uploadedMusicBox: Box<UploadedMusic> = ServiceManager
            .instance().getService(IObjectBoxService::class.java)
            .boxFor(UploadedMusic::class.java)

    private var queryAll: Query<UploadedMusic>? = null

    fun findAllMusic(): List<UploadedMusic> {
        if (queryAll == null) {
            queryAll = uploadedMusicBox.query().order(UploadedMusic_.id).build()
        }
        // Returns at most the first 1000 records in id order; any later records are left out.
        return queryAll!!.find(0, 1000)
    }

    fun insertMusic(meta: MusicFileMeta, coverPath: String) {
        val uploadedMusic = UploadedMusic()
        uploadedMusic.let {
            it.name = meta.musicName
            it.resourceUrl = meta.resourceUrl
            it.musicFilePath = meta.filePath
            it.coverPath = coverPath
            it.duration = meta.duration
        }
        uploadedMusicBox.put(uploadedMusic)
    }


}
