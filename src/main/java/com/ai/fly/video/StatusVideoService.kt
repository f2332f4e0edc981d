package com.ai.fly.video

import io.reactivex.Observable

/** The moments shown in the look pager: save one to the gallery, remove it, and mark it as seen. */
interface StatusVideoService {

    /** Downloads the moment's video and saves it to DCIM: (saved, the gallery file's path). */
    fun download(momentId: Long): Observable<Pair<Boolean, String>>

    fun delete(momentId: Long): Observable<Boolean>

    /** The moment no longer counts as new. */
    fun clearNewFlag(momentId: Long): Observable<Boolean>
}
