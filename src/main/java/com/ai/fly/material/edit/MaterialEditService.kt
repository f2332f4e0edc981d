package com.ai.fly.material.edit

import android.app.Activity
import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.bean.RestResponse
import com.bi.basesdk.pojo.MaterialItem
import io.reactivex.Observable

/** A template by its id, the template editor, and the reports of its making. */
interface MaterialEditService {
    fun getMaterialById(biId: String): Observable<RestResponse<List<MaterialItem>>>

    /** Opens the template editor on the material [biId]. */
    fun start(activity: Activity?, biId: String?)

    fun reportMakeMaterialLog(biId: String, status: Int): Observable<BasicRestResponse>

    fun reportMaterialMakeDetail(biId: String, spendTimeInSeconds: Int, cancel: Int): Observable<BasicRestResponse>

    /** The fonts of the names joined by '|', in the same order. */
    fun getFontByNamesList(fontNames: String): Observable<RestResponse<List<GetFontByNameResult?>>>?

    fun reportSourceDownload(biId: String, success: Int, resType: Int, durationInMs: Long, biUrl: String, platformResUrl: String?): Observable<BasicRestResponse>

    /** Reports a share of a made video of the material [biId] to [channel]. */
    fun reportShareMaterialLog(biId: String, channel: String): Observable<BasicRestResponse>
}
