/*
 * Sets out the music store operations callers use: fetching categories and paged music lists as Rx
 * Observables, looking up downloaded items, building a clip dialog, and launching the store from a
 * fragment or an activity. The launched store's result is read back through parseResult with the
 * same request code.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.OnMusicActionListener
import io.reactivex.Observable

@Keep
interface IMusicStoreService {

    fun fetchMusicCategory(): Observable<List<MusicCategory>>

    /**
     * cursor is nullable; the implementation passes it unchanged to the server call.
     */
    fun fetchMusicList(categoryId: Int, cursor: Long?): Observable<MusicListData>

    fun getDownloadedMusicInfo(musicId: Int): MusicItem?

    @Deprecated("")
    fun getMusicClipComponent(
            item: MusicItem?,
            maxDurationS: Int,
            listener: OnMusicActionListener?,
            needRealClip: Boolean,
            actionTypeIconId: Int,
            onDismissListener: DialogInterface.OnDismissListener?
    ): DialogFragment?

    fun parseResult(requestCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper?

    /** 外界调用选择音乐 */
    fun start(fragment: Fragment, maxDurationS: Int, authorName: Array<String>?, requestCode: Int)
    /**
     * Same contract as the Fragment overload, with the result delivered to the activity instead.
     */
    fun start(activity: Activity, maxDurationS: Int, authorName: Array<String>?, requestCode: Int)
}
