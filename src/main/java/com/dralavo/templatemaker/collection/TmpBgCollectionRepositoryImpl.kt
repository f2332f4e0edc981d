/*
 * Implements the collection repository. One WUP-typed Retrofit API is built per instance, and each
 * call wraps the id and next id in a CompositeMomReq. The API's Observable is returned as is.
 */
package com.dralavo.templatemaker.collection

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.net.wup.converter.WupResponse
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister

/**
 * @Description: 合成元素合集 repository
 */
@ServiceRegister(serviceInterface = ITmpBgCollectionRepository::class)
class TmpBgCollectionRepositoryImpl : BaseRepository(), ITmpBgCollectionRepository {

    /**
     * Created once, when the instance is constructed, and reused for every request.
     */
    private val tmpBgCollectionApi =
        getRetrofit(ServerApiType.WUP).create(ITmpBgCollectionApi::class.java)

    override fun getCompositeMom(id: Long, nextId: Long): Observable<WupResponse<CompositeMomRsp>> {
        return tmpBgCollectionApi.getCompositeMom(
            CompositeMomReq().apply {
                lId = id
                lNextId = nextId
            }
        )
    }
}
