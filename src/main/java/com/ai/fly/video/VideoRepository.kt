/*
 * Fetches the multi-language list over the WUP server API: one VideoRetrofitApi proxy is created
 * per repository from the base class's Retrofit, and each fetchMultiLang sends a new MultiLangReq
 * with no fields set.
 */
package com.ai.fly.video

import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.MultiLangReq
import com.ai.fly.base.wup.VF.MultiLangRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable

class VideoRepository : BaseRepository() {
    private val videoApi = getRetrofit(ServerApiType.WUP).create(VideoRetrofitApi::class.java)

    fun fetchMultiLang(): Observable<WupResult<MultiLangRsp>> {
        val req = MultiLangReq()

        return videoApi.getMultiLangList(req)
    }
}
