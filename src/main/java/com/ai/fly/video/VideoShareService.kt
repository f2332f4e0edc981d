package com.ai.fly.video

import com.yy.mobile.http.download.FileInfo
import io.reactivex.Observable

/** Downloads a moment's video and saves videos to the gallery (DCIM). */
interface VideoShareService {

    /** Downloads the URL into the cache, emitting the progress and at last the done file. */
    fun downloadVideo(url: String?): Observable<FileInfo>

    /** Copies the file into DCIM and lets the gallery know: (saved, the gallery file's path). */
    fun saveToDICM(filePath: String?): Observable<Pair<Boolean, String>>
}
