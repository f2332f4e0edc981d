/*
 * Caches two goods responses from the PHP-typed server API in one process-wide object:
 * subscription goods and material lock goods. A caller starts loadSubGoods or
 * loadMaterialSubLockGoods, and newCall hands the CallResult to a private preLoad handler. That
 * handler stores the payload only when the response code is positive and the data is non-null, and
 * stores null in every other case. SubGoodsViewModel reads subGoods so it can skip its own
 * request, and clear empties both caches. getDefaultGoods builds a local week/year fallback that
 * needs no network.
 */
package com.ai.fly.pay.inapp.subscribe

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.GoodsApi
import com.ai.fly.pay.inapp.GoodsResponse
import com.ai.fly.pay.inapp.checkGoodsResult
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger
import tv.athena.core.axis.Axis

object SubGoodsLoader : BaseViewModel() {
    /**
     * Built on first access. The `!!` throws a NullPointerException if Axis has no CommonService
     * registered at that moment.
     */
    val gpGoodsApi: GoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!.
                getRetrofit(ServerApiType.PHP).
                create(GoodsApi::class.java)
    }


    /**
     * Stays null until a successful loadSubGoods. It returns to null after a failed load or after
     * clear.
     */
    var subGoods: GoodsResponse.GoodsData? = null

    /**
     * Replaced on each loadMaterialSubLockGoods, so a failed call removes the goods that an
     * earlier call had cached.
     */
    var lockGoods: GoodsResponse.GoodsData? = null


    open fun getWeekSku() : String{
        return  "mb_sub_doudi_1week"
    }

    open fun getYearSku() : String{
        return  "mb_sub_doudi_1year"
    }

    open fun getEmptyGoods(): GoodsResponse.GoodsData? {
        return null;
    }

    /**
     * Returns a new object on each call, with the week entry first and the year entry second. The
     * descriptions come from string resources through RuntimeContext and are null when no context
     * is available.
     */
    open fun getDefaultGoods(): GoodsResponse.GoodsData? {
        val payConfigs = mutableListOf<MoreInfo>()
        payConfigs.add(MoreInfo().apply {
            sku = getWeekSku()
            desc = RuntimeContext.getContext()?.getString(R.string.pay_default_desc)
            detailDesc = RuntimeContext.getContext()?.getString(R.string.pay_default_detail_desc_week)
        })
        payConfigs.add(MoreInfo().apply {
            sku = getYearSku()
            desc = RuntimeContext.getContext()?.getString(R.string.pay_default_desc)
            detailDesc = RuntimeContext.getContext()?.getString(R.string.pay_default_detail_desc_year)
            // Only the year entry sets a discount. The week entry keeps whatever default MoreInfo
            // gives it.
            discount = 58;
        })
        return GoodsResponse.GoodsData().apply {
            this.payConfigs = payConfigs
        }
    }

    /**
     * Passes page and size to the API unchanged. The result overwrites lockGoods and does not
     * merge with goods from earlier pages.
     */
    fun loadMaterialSubLockGoods( page: Int, size: Int) {
        newCall(gpGoodsApi.getMaterialLockGoods(page, size),
                { preLoadMaterialSubLockGoods(it) })
    }

    fun loadSubGoods() {
        newCall(gpGoodsApi.getSubscribeGoods(),
                { preLoadSubGoods(it) })
    }

    /**
     * Lets callers reset this shared object. onCleared runs BaseViewModel's own cleanup first and
     * then nulls both caches.
     */
    fun clear() {
        onCleared()
    }

    override fun onCleared() {
        super.onCleared()
        subGoods = null
        lockGoods = null
    }

    @JvmStatic
    private fun preLoadMaterialSubLockGoods(resp: CallResult<GoodsResponse>?) {
        // Runs first for every response, a null one included, and tags it as "material_lock".
        checkGoodsResult(resp, "material_lock")
        // A missing result or missing body gives -1, so the check below fails. A code of 0 also
        // counts as a failure.
        val code = if (resp != null && resp.data != null) resp.data!!.code else -1
        if (code > 0 && resp != null && resp.data != null && resp.data!!.data != null) {
            Logger.info("SubGoodsLoader preLoadMaterialSubLockGoods")
            lockGoods = resp.data!!.data
        } else {
            lockGoods = null
        }
    }

    @JvmStatic
    private fun preLoadSubGoods(resp: CallResult<GoodsResponse>?) {
        // Same rules as the lock handler above, tagged "biz_sub", with the result written to
        // subGoods.
        checkGoodsResult(resp, "biz_sub")
        val code = if (resp != null && resp.data != null) resp.data!!.code else -1
        if (code > 0 && resp != null && resp.data != null && resp.data!!.data != null) {
            Logger.info("SubGoodsLoader preLoadSubGoods")
            subGoods = resp.data!!.data
        } else {
            subGoods = null
        }
    }
}
