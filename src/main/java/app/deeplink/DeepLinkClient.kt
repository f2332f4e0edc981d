package app.deeplink

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import deeplink.DeepLinkResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.core.axis.Axis

/**
 * Asks the app's server once for the deferred deep link of this device (a new install from an ad);
 * the listener hears on the main thread. close() drops a pending answer.
 */
class DeepLinkClient {

    interface DeepLinkListener {
        fun onSuccess(result: DeepLinkResult.Data?)

        fun onError(code: Int, error: String)
    }

    interface DeepLinkApi {
        @GET("/index.php?r=deeplink/deferred")
        fun deferred(@Query("guid") guid: String): Observable<DeepLinkResult>
    }

    private var call: Disposable? = null

    fun fetch(listener: DeepLinkListener) {
        val service = Axis.getService(CommonService::class.java)
        if (service == null) {
            listener.onError(-1, "no CommonService")
            return
        }
        call = service.getRetrofit(ServerApiType.PHP).create(DeepLinkApi::class.java).deferred(service.getGuid() ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rsp ->
                if (rsp.code < 0) listener.onError(rsp.code, rsp.msg ?: "") else listener.onSuccess(rsp.data)
            }, { e -> listener.onError(-1, e.message ?: e.toString()) })
    }

    fun close() {
        call?.dispose()
        call = null
    }
}
