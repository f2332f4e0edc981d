/*
 * Sends a pay-likelihood report to the server whenever the remote config flag "spend_possibility"
 * is true. startObserving registers this view model as the flag's listener and reports once with
 * the current value. Each change notification through keyChanged re-reads the flag and may report
 * again, and onCleared drops the listener. Requests run in viewModelScope, so pending ones are
 * cancelled when the view model is cleared.
 */
package com.ai.fly.biz.main.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.log2.info
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.PayLikelihoodReq
import com.ai.fly.login.LoginService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.config.RemoteConfigCenter
import com.dralavo.config.callback.ConfigChangeCallback
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupServant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.RetrofitService
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.core.axis.Axis

class PredicationViewModel(app: Application) : BaseAndroidViewModel(app) ,ConfigChangeCallback{

    /**
     * Built on first use and cached, including a null result when CommonService or its Retrofit is
     * unavailable; every later report is then skipped.
     */
    val reportApi by lazy {
        Axis.getService(CommonService::class.java)?.getRetrofit(ServerApiType.WUP)?.create(ReportPayLikelihoodApi::class.java)
    }

    @WupServant("vfui")
    @RetrofitService
    interface ReportPayLikelihoodApi {

        @POST("/")
        @WupMethod("reportPayLikelihood")
        suspend fun reportPayLikelihood(@Body req: PayLikelihoodReq): Int
    }

    fun startObserving(){

        // Removing first keeps repeated calls from leaving a second registration.
        RemoteConfigCenter.removeListener("spend_possibility",this)
        RemoteConfigCenter.addListener("spend_possibility",this)

        reportIfPossible()
    }

    fun reportIfPossible(){

        val payPossible =RemoteConfigCenter.getBoolean("spend_possibility",false)
        info("PredicationViewModel", "payPossible:$payPossible")

        if (payPossible){
            reportApi?.apply {
                viewModelScope.launch(Dispatchers.Main) {
                    try {

                        val req =PayLikelihoodReq()
                        req.tId = Axis.getService(LoginService::class.java)?.userId
                        // The probability is fixed at 1; the flag alone decides whether a report
                        // is sent.
                        req.iProb = 1

                        val result =reportPayLikelihood(req)
                        info("PredicationViewModel", "result:$result")

                    } catch (e: Exception) {
                        e.printStackTrace()
                        app.log2.debug("PredicationViewModel", "reportPayLikelihood error")
                    }
                }
            }
        }
    }

    /**
     * The changed value is only logged; the flag itself is re-read from RemoteConfigCenter.
     */
    override fun keyChanged(valuse: String) {
        info("PredicationViewModel", "value:$valuse")
        reportIfPossible()
    }

    override fun onCleared() {
        super.onCleared()
        RemoteConfigCenter.removeListener("spend_possibility",this)

    }
}
