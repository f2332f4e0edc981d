/*
 * Builds the local music list from the device media store on the IO dispatcher. queryLocalMusic
 * walks every audio row sorted by title. It drops rows whose duration is outside the given range
 * or whose path lies in the music store directory. It fills each remaining MusicItem with album
 * art from getAlbumArt and keeps only existing files that pass musicFilter. Kept items are grouped
 * by getIndex into a TreeMap, so the result is ordered by index character and, within each index,
 * by title in the order the cursor returned them.
 */
package com.bi.musicstore.music.ui.repo

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import log.debugDefault
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.utils.ChineseCharToPinYin
import com.bi.musicstore.music.utils.MusicStoreUtils
import java.io.File
import java.util.Locale
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.util.common.FileUtils

class MusicLocalRepository (private val appContext : Application) {

    //最大不要超过100M
    private val MAX_SIZE: Long = (1024 * 1024 * 100).toLong()

    /**
     * Reads the album-art path from the first row of the album's media store entry. It returns
     * null if there is no row or column, or if the query throws.
     */
    private fun getAlbumArt(albumId: Int): String? {
        var result: String? = null
        try {
            val uri = Uri.parse("content://media/external/audio/albums/$albumId")
            val projection = arrayOf(MediaStore.Audio.Albums.ALBUM_ART)
            val cur: Cursor? = appContext.contentResolver
                    .query(uri, projection, null, null, null)
            if (cur != null && cur.count > 0 && cur.columnCount > 0) {
                cur.moveToNext()
                result = cur.getString(0)
            }
            cur?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun getAlphabet(str: String): String {
        return ChineseCharToPinYin.getFirstLetter(str)
    }

    /**
     * Picks the sort bucket for a title from its first character. A Chinese character maps to the
     * first letter from ChineseCharToPinYin, a letter to its lowercase form and a digit to itself.
     * Anything else, or a null or empty title, maps to '&'. For example, "Zebra" gives 'z' and
     * "3am" gives '3'.
     */
    private fun getIndex(nameStr: String?): Char {
        return if (nameStr.isNullOrEmpty()) {
            '&'
        } else {
            val stringFirst: String = nameStr.substring(0, 1)
            if (stringFirst.matches(Regex("[\\u4e00-\\u9fa5]+"))) {
                //汉字
                getAlphabet(stringFirst)[0]
            } else if (Character.isLetter(stringFirst[0])) {
                //字母
                Character.toLowerCase(stringFirst[0])
            } else if (Character.isDigit(stringFirst[0])) {
                //数字
                stringFirst[0]
            } else {
                '&'
            }
        }
    }

    private fun musicFilter(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) {
            return false
        }
        if (File(filePath).length() > MAX_SIZE) {
            return false
        }
        // Locale.US keeps the lowercasing independent of the device locale, so "SONG.MP3" is
        // accepted.
        val name = filePath.toLowerCase(Locale.US)
        return name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".aac")
    }

    suspend fun queryLocalMusic(minDurationMs: Long, maxDurationMs: Long): List<MusicItem>? = withContext(Dispatchers.IO) {
        var cursor: Cursor? = null
        try {
            cursor = appContext.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Audio.AudioColumns.TITLE + " asc"
            )
        } catch (ignore: Throwable) {
        }
        // A query that throws leaves cursor null, so the caller gets an empty list rather than
        // null.
        if (cursor == null) {
            debugDefault("LocalMusicRepository", "queryLocalMusic failed. cursor is null")
            return@withContext arrayListOf<MusicItem>()
        }
        val model: String = Build.MODEL
        // 首字母索引 -> 对应的音乐
        val valueData = TreeMap<Char, LinkedHashSet<MusicItem>>()
        try {
        while (cursor.moveToNext()) {
            val item = MusicItem()
            item.musicPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
            val time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
            // 音乐商店目录中的音乐不进入本地音乐库
            if (null != item.musicPath && item.musicPath!!.contains(MusicStoreUtils.musicStoreDir) ||
                    time < minDurationMs || time > maxDurationMs) {
                continue
            }
            // The duration bounds are checked in milliseconds, but the stored duration is whole
            // seconds: 185300 ms becomes 185.
            item.musicDuration = time / 1000
            item.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
            item.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
            item.singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
            item.musicSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)).toInt()
            item.isLocalMusic = 1
            val albumArt = getAlbumArt(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)))
            if (!albumArt.isNullOrEmpty()) {
                item.imgUrl = "file://" + albumArt
            } else {
                item.imgUrl = null
            }
            val isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0
            // Rows not flagged as music are still kept on one specific device model.
            if (isMusic || "M5 Note" == model) {
                //针对5note的白名单处理
                if (FileUtils.isFileExists(item.musicPath) && musicFilter(item.musicPath)) {
                    val index: Char = getIndex(item.name)
                    if (valueData.get(index) != null) {
                        valueData[index]?.add(item)
                    } else {
                        val tmp = LinkedHashSet<MusicItem>()
                        tmp.add(item)
                        valueData[index] = tmp
                    }
                }
            }
        }
        } finally {
            // Closed in finally so that a failing column read still releases the cursor.
            cursor.close()
        }
        val list = ArrayList<MusicItem>()
        // TreeMap iterates keys in ascending char order, so '&' comes before digits and digits
        // come before lowercase letters. The titles "Zebra", "3am" and "!x" come out as "!x",
        // "3am", "Zebra".
        valueData.values.forEach {
            list.addAll(it)
        }
        return@withContext list
    }
}
