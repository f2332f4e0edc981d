/*
 * Converts the music store's wire responses into the app's own music item, list and category
 * models, field by field. Every list conversion goes through the single-item converter, and paging
 * state is derived from the response's next id.
 */
package com.bi.musicstorewrapper

import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.ZCOMM.Music
import com.bi.musicstore.music.ZCOMM.MusicListRsp
import com.bi.musicstore.music.ZCOMM.MusicMenu
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp

class MusicMapper {
    companion object {
        fun toMusicItem(music: Music?): MusicItem? {
            music ?: return null
            return MusicItem().apply {
                this.id = music.lId
                this.name = music.sName
                this.singer = music.sSinger
                this.musicUrl = music.sMusicUrl
                this.musicSize = music.iSize
                this.musicMd5 = music.sMD5
                this.imgUrl = music.sPicUrl
                // The duration is widened from Int to Long unchanged, with no unit conversion.
                this.musicDuration = music.iDuration.toLong()
                this.beatConfigUrl = music.sSpectrum
                this.beatConfigMd5 = music.sSpectrumMD5
                this.lyricUrl = music.sLyricUrl
            }
        }

        fun toMusicItems(list: List<Music>?): List<MusicItem>? {
            list ?: return null
            // toMusicItem drops only null elements, and a null list gives null rather than an
            // empty list.
            return list.mapNotNull { toMusicItem(it) }
        }

        fun toMusicListData(rsp: MusicListRsp): MusicListData {
            return MusicListData(
                    dataList = toMusicItems(rsp.vMusic),
                    nextCursor = rsp.lNextId,
                    isEnd = rsp.lNextId < 0//是否到最后了,当next为-1 则是eof
            )
        }

        fun toCategoryList(list: List<MusicMenu>?): List<MusicCategory> {
            // Unlike toMusicItems, a null menu list yields an empty list, never null.
            list ?: return ArrayList()
            return list.map {
                MusicCategory(id = it.iType,
                        name = it.sName,
                        iconUrl = it.sIcon)
            }
        }

        fun toCategories(rsp: MusicMenuRsp): List<MusicCategory> {
            return toCategoryList(rsp.vMenu)
        }

        fun toSearchResult(rsp: SearchMusicRsp): MusicListData {
            // Search results have no paging, so cursor 0 and isEnd true mark them as one complete
            // page.
            return MusicListData(toMusicItems(rsp.vMusic),
                    nextCursor = 0,
                    isEnd = true)
        }
    }


}
