package com.bi.minivideo.main.music.db

import com.bi.musicstore.music.MusicItem
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** A music the user uploaded, kept in the app's ObjectBox store (model in MyObjectBox). */
@Entity
class UploadedMusic {
    @Id
    @JvmField
    var id: Long = 0

    @JvmField
    var name: String? = null

    @JvmField
    var resourceUrl: String? = null

    @JvmField
    var musicFilePath: String? = null

    @JvmField
    var coverPath: String? = null

    /** Seconds. */
    @JvmField
    var duration: Long = 0

    /** As a local music of the store: the uploaded file plays from its path, else from its URL. */
    fun toMusicItem(): MusicItem = MusicItem().also {
        it.id = id
        it.name = name
        it.musicUrl = resourceUrl
        it.musicPath = musicFilePath
        it.imgUrl = coverPath
        it.musicDuration = duration
        it.isLocalMusic = 1
    }
}
