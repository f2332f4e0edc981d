package com.dralavo.templatemaker.collection

import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.z
import tv.athena.annotation.ProguardKeepClass

/**
 * @Description: 合成元素合集 repository
 */
@ProguardKeepClass
interface ITmpBgCollectionRepository {

    /**
     * 请求合成元素合集
     */
    fun getCompositeMom(id: Long, nextId: Long): z<WupResult<CompositeMomRsp>>
}
