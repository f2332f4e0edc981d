/*
 * Loads a music item's beat configuration file from disk and parses its beatList and pcmList JSON
 * arrays into a MusicBeatConfig. It also caches that config by music id. checkBeatConfig is the
 * entry point: it calls parseMusicBeatConfigToCache, which subscribes to getMusicBeatConfig. That
 * method returns the cached config if present, or else reads and parses the file on the io
 * scheduler. In both cases the result is delivered on the Android main thread. Every read and
 * write of the cache locks on the array itself, because disk loads write it from an io thread
 * while callers may read it from others.
 */
package com.bi.musicstore.music.beat

import android.annotation.SuppressLint
import androidx.collection.LongSparseArray
import com.bi.musicstore.music.MusicItem
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.util.common.FileIOUtils
import tv.athena.util.common.FileUtils
import app.log2.Logger
import java.io.FileNotFoundException

object MSBeatManager {

    private const val TAG = "MSBeatManager"

    /**
     * Holds at most one entry, because each successful disk load clears the array before storing
     * its own config.
     */
    private val musicBeatConfigSparseArray = LongSparseArray<MusicBeatConfig>()

    fun checkBeatConfig(musicItem: MusicItem?) {
        musicItem?.run {
            beatConfigPath?.let {
                // A null or empty path is skipped silently, so no cache entry is produced for that
                // item.
                if (it.isNotEmpty()) {
                    parseMusicBeatConfigToCache(id, musicItem.beatConfigPath)
                }
            }
        }
    }

    /**
     * 从磁盘获取配置，如果缓存中的话，直接拿缓存
     */
    private fun getMusicBeatConfig(musicId: Long, beatConfigPath: String?): Observable<MusicBeatConfig> {
        // If the cache holds this id, no file is read and the cached object is emitted again.
        val cacheMusicBeatConfig = synchronized(musicBeatConfigSparseArray) { musicBeatConfigSparseArray[musicId] }
        return if (cacheMusicBeatConfig != null) {
            Observable.just(cacheMusicBeatConfig).observeOn(AndroidSchedulers.mainThread())
        } else {
            getMusicBeatConfigFromDisk(musicId, beatConfigPath)
        }
    }

    /**
     * 从缓存中获取
     */
    fun getMusicBeatConfigFromCache(musicId: Long): MusicBeatConfig? {
        // Returns null until a disk load for this id has finished, and again once a load for any
        // other id has replaced it.
        return synchronized(musicBeatConfigSparseArray) { musicBeatConfigSparseArray[musicId] }
    }

    /**
     * 从磁盘获取配置
     */
    fun getMusicBeatConfigFromDisk(musicId: Long, beatConfigPath: String?): Observable<MusicBeatConfig> {
        Logger.debugf(TAG, "getMusicBeatConfigFromDisk musicId %s, path %s", musicId, beatConfigPath)

        val beatObservable = Observable.create<MusicBeatConfig> { beatEmitter ->
            if (!FileUtils.isFileExists(beatConfigPath)) {
                // A missing file ends the stream with an error and leaves the cache untouched;
                // parseMusicBeatConfigToCache only logs it.
                beatEmitter.onError(FileNotFoundException("File not found: $beatConfigPath"))
                return@create
            }

            val beatConfigString = FileIOUtils.readFileToString(beatConfigPath)
            val jsonParser = JsonParser()
            // Any exception thrown while reading or parsing inside Observable.create, such as a
            // root that is not a JSON object, reaches the subscriber as an error instead of
            // crashing the io thread.
            val jsonElement = jsonParser.parse(beatConfigString)
            val jsonObject = jsonElement.asJsonObject

            val typeBeatList = jsonObject.getAsJsonArray("beatList")

            val beatList = com.ycloud.toolbox.json.JsonParser.fromJsonArray(
                typeBeatList, BeatInfo::class.java
            )

            val typePcmList = jsonObject.getAsJsonArray("pcmList")

            val pcmList = com.ycloud.toolbox.json.JsonParser.fromJsonArray(
                typePcmList, PcmInfo::class.java
            )

            val musicBeatConfig = MusicBeatConfig(beatList = beatList, pcmList = pcmList)

            synchronized(musicBeatConfigSparseArray) {
                // Clearing first means loading music B evicts music A, so a later
                // getMusicBeatConfigFromCache for A returns null and A must be read from disk
                // again.
                musicBeatConfigSparseArray.clear()
                musicBeatConfigSparseArray.put(musicId, musicBeatConfig)
            }
            // The cache is filled before emitting, so code run in onNext can already find the
            // config through getMusicBeatConfigFromCache.
            beatEmitter.onNext(musicBeatConfig)
            beatEmitter.onComplete()

        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        return beatObservable
    }

    /**
     * 1、解析音乐节奏配置
     * 2、解析PCM配置
     * 3、都放入缓存中
     */
    @SuppressLint("CheckResult")
    fun parseMusicBeatConfigToCache(musicId: Long, beatConfigPath: String?) {
        // The subscription is kept only for its side effect of filling the cache; the emitted
        // config is ignored and the Disposable is not kept.
        getMusicBeatConfig(musicId, beatConfigPath).subscribe({
            Logger.info(
                TAG, "parseMusicBeatConfigToCache musicId $musicId, path $beatConfigPath success"
            )
        }, {
            Logger.errorWithThrowable(TAG, "parseMusicBeatConfigToCache", it)
        })
    }
}
