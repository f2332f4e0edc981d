package com.dralavo.templatemaker

import android.app.Activity
import com.ai.fly.base.bean.RestResponse
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.templatemaker.bean.GetConfBymakeIdRsp
import com.dralavo.templatemaker.bean.GetEffectListByCateRsp
import component.ComponentTask
import io.reactivex.Observable
import resource.Resource

/** The custom templates ("make the same" of a feed video). */
interface TemplateService {

    /** A custom template's configuration by the make id of a video made with it. */
    fun getConfByUmakeId(makeId: String): Observable<GetConfBymakeIdRsp>?

    /** The template (material) a video was made with, by its make id. */
    fun getConfBySkyMediaUmakeId(makeId: String): Observable<RestResponse<MaterialItem>>?

    /** Opens the template maker on the loaded configuration and components with the picked images (path, type). */
    fun launchTemplateMakerWithSame(
        activity: Activity, conf: GetConfBymakeIdRsp.Data, infos: List<ComponentTask<*>>, uris: List<Pair<String?, Int?>>
    )

    /** A page (from 1) of [size] effects of the effect panel's category [type]. */
    fun getEffectListByCate(type: String?, page: Int, size: Int): Observable<Resource<GetEffectListByCateRsp>>?
}
