package com.ai.material.pro.post

import com.ai.material.pro.post.bean.PostEffectMakeRsp
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The PHP route that posts a pro edit (the form of ProEditPostServiceImp). */
interface ProEditPostApi {
    @FormUrlEncoded
    @POST("/index.php?r=umake/postUserMakeEffect")
    fun postUserMakeEffect(@FieldMap map: Map<String, String>): Observable<PostEffectMakeRsp>
}
