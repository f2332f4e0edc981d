package com.dralavo.templatemaker.collection

import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.net.wup.converter.WupResponse
import io.reactivex.Observable
import tv.athena.annotation.ProguardKeepClass

/**
 * @Description: 合成元素合集 repository
 */
@ProguardKeepClass
interface ITmpBgCollectionRepository {

    /**
     * 请求合成元素合集
     */
    fun getCompositeMom(id: Long, nextId: Long): Observable<WupResponse<CompositeMomRsp>>
}
