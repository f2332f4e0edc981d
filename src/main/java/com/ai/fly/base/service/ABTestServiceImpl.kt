/*
 * Keeps the app's current A/B test settings, restoring them from preferences at construction and
 * refreshing them from a server endpoint on request. checkAbInfoUpdate calls
 * ABTestManager.fetchAbInfo, which issues the Retrofit call through newCall. When the reply has a
 * body, handleRequestResult first runs the callback, which reaches handleResponse to replace,
 * persist and report curAbInfo. It then posts the data to abTestLiveData and updates the
 * CommonUtils2 page sizes. getCurAbInfo returns the cached value.
 */
package com.ai.fly.base.service

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.R
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.bean.ABTestDataRsp
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.statistic.FirebaseStatistic
import com.ai.fly.utils.CommonUtils2
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.arch.viewmodel.DataCallback
import com.dralavo.commonutil.util.PrefsUtil
import analytics.Analytics
import io.reactivex.Single
import retrofit2.http.GET
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import json.JsonUtils

@ServiceRegister(serviceInterface = ABTestService::class)
public class ABTestServiceImpl : ABTestService {

    /**
     * Only init and handleResponse assign this, and both assign non-null values, which is what
     * lets getCurAbInfo use !!.
     */
    private var curAbInfo: ABTestData?

    init {
        // Restores the last saved result so getCurAbInfo has a value before any network reply.
        // With nothing stored (or a stored "null"), a default ABTestData is used.
        val abInfoStr: String = PrefsUtil.getString(R.string.pre_key_cur_ab_info_result, "")
        curAbInfo = if(!TextUtils.isEmpty(abInfoStr)){
            JsonUtils.fromJson(abInfoStr,ABTestData::class.java) ?: ABTestData()
        }else{
            ABTestData()
        }
    }

    /**
     * Retrofit endpoint whose Single emits the whole response wrapper; the settings sit in its
     * data field.
     */
    public interface ABTestApi {
        @GET("/index.php?r=vfly/ckAbInfo")
        public fun checkAbInfo(): Single<ABTestDataRsp>
    }

    /**
     * Singleton, so the live data and the lazily built api are shared by every caller.
     */
    public object ABTestManager : BaseViewModel() {

        /**
         * Holds the data of each reply, or null when a reply has no body; postValue lets the
         * update come from a background thread.
         */
        public var abTestLiveData: MutableLiveData<ABTestData?> = MutableLiveData()

        /**
         * Built on first access from the PHP-type Retrofit of CommonService, which must be
         * registered by then.
         */
        public val api: ABTestApi? by lazy {
            val service = Axis.getService(CommonService::class.java)
            service!!.getRetrofit(ServerApiType.PHP).create(ABTestApi::class.java)
        }

        private fun handleRequestResult(
            callback: DataCallback<ABTestDataRsp>,
            response: CallResult<ABTestDataRsp>
        ) {
            // A missing body skips the callback, so the cached curAbInfo and the page sizes stay
            // unchanged.
            if (response.body == null) {
                abTestLiveData.postValue(null)
                return
            }
            callback.onResult(response)
            abTestLiveData.postValue(response.body.data)
            // Missing fields fall back to defaults: data without materialShowReportInterval gives
            // a page size of 10, and without materialShowReportMaxCache a max of 20.
            CommonUtils2.setPageSize(response.body.data?.materialShowReportInterval?:10)
            CommonUtils2.setMaxPageSize(response.body.data?.materialShowReportMaxCache?:20)
        }

        @SuppressLint("CheckResult")
        public fun fetchAbInfo(callback: DataCallback<ABTestDataRsp>) {
            // The result lambda hands each reply to handleRequestResult.
            newCall(
                api?.checkAbInfo(),
                {
                    handleRequestResult(callback,it)
                }
            )
        }
    }

    companion object{
        fun handleResponse(impl: ABTestServiceImpl, response: CallResult<ABTestDataRsp>){
            // A reply without data keeps the cached value; otherwise replaces it and persists the
            // same JSON, so the next launch restores it in init.
            impl.curAbInfo = response.body.data ?: return
            val result = JsonUtils.toJson(impl.curAbInfo)
            Log.i("ABTestManager","result=$result")
            PrefsUtil.putString(R.string.pre_key_cur_ab_info_result,result)
            Analytics.getInstance().getService(FirebaseStatistic::class.java)?.apply {
                // Parsing the JSON just written turns each top-level field into one event
                // parameter; values are stringified, so true becomes "true".
                val map: Map<String, Any> = JsonUtils.fromJson(result,HashMap<String, Any>().javaClass)
                val strMap = HashMap<String,String>()
                for (entry in map){
                    strMap[entry.key] = entry.value.toString()
                }
                onEvent("AppABTestDataReport","",strMap)
            }
        }
    }


    @SuppressLint("CheckResult")
    override fun checkAbInfoUpdate() {
        // Routes the reply back to this instance so handleResponse updates its cache.
        ABTestManager.fetchAbInfo(object : DataCallback<ABTestDataRsp> {
            override fun onResult(result: CallResult<ABTestDataRsp>) = handleResponse(this@ABTestServiceImpl, result)
        })
    }

    override fun getCurAbInfo() = curAbInfo!!
}
