package com.dralavo.templatemaker.post

import app.bgvideo.BgVideoPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import dialog.DefaultDialogFactory
import io.reactivex.z
import tv.athena.annotation.ProguardKeepClass
import videopost.BgVideoPostResult

/**
 * Callers fetch this by class through Axis.getService, which may return null.
 */
@ProguardKeepClass
interface CustomTmpPostService {

    /**
     * Either method may return null, leaving no call to observe or cancel.
     */
    fun postBgVideo(param: BgVideoPostParam, progress: DefaultDialogFactory<Float>?): z<BgVideoPostResult>?

    fun postCustomTmp(param: CustomTmpPostParam, progress: TmpPostCallback?): z<CustomTmpPostResult>?

}
