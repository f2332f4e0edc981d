package tv.athena.http

import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.util.ClazzTypeUtils

/**
 * For API methods that return `Deferred<T>`: the request starts at once and the deferred completes
 * with the response body, or with the error.
 */
class CoroutineCallAdapterFactory private constructor() : RequestAdapter.Factory() {
    override fun <R, T> create(returnType: Type, annotations: Array<Annotation>, retrofit: IHttpService): RequestAdapter<R, T>? {
        if (ClazzTypeUtils.getRawType(returnType) != Deferred::class.java) return null
        return object : RequestAdapter<R, T> {
            @Suppress("UNCHECKED_CAST")
            override fun adapt(call: IRequest<R>): T {
                val deferred = CompletableDeferred<R?>()
                deferred.invokeOnCompletion { if (deferred.isCancelled) call.cancel() }
                call.enqueue(object : ICallback<R> {
                    override fun onResponse(response: IResponse<R>) {
                        deferred.complete(response.getResult())
                    }

                    override fun onError(request: IRequest<R>, error: Throwable?) {
                        deferred.completeExceptionally(error ?: HttpException(-1, "request failed"))
                    }
                })
                return deferred as T
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(): CoroutineCallAdapterFactory = CoroutineCallAdapterFactory()
    }
}
