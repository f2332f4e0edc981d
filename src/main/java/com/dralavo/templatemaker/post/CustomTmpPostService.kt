/*
 * The service found through Axis: it posts a background video with optional Float progress, or a
 * custom template with a TmpPostCallback, and returns a nullable Observable.
 */
package com.dralavo.templatemaker.post

import app.bgvideo.BgVideoPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import callback.ValueConsumer
import io.reactivex.Observable
import tv.athena.annotation.ProguardKeepClass
import response.BgVideoResult

@ProguardKeepClass
interface CustomTmpPostService {

    fun postBgVideo(param: BgVideoPostParam, progress: ValueConsumer<Float>?): Observable<BgVideoResult>?

    fun postCustomTmp(param: CustomTmpPostParam, progress: TmpPostCallback?): Observable<CustomTmpPostResult>?

}
