/*
 * Contract for uploading a pro-edit material: the returned Observable may be null and emits a
 * ProMaterialUploadResult, while the optional consumer gets upload progress as a Float.
 */
package com.ai.material.pro.post

import callback.ValueConsumer
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import io.reactivex.Observable
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface ProEditPostService {
    /**
     * 高级编辑素材上传 postUserMakeEffect
     * @param postParam 参数
     */


    fun uploadProEditMaterial(postParam: ProMaterialPostParam, progressListener: ValueConsumer<Float>?) : Observable<ProMaterialUploadResult>?

}
