/*
 * Fetches configs through ConfigRequester by enqueuing the request with a callback adapter that
 * routes a non-null result to the response lambda, and a null result or a failed request to the
 * optional error lambda. Pushing configs through updateConfigs is rejected with an exception.
 */
package tv.athena.config.manager.data

import app.config.ConfigRequester
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class ConfigFetcherImpl : ConfigFetcher {
    override fun updateConfigs(response: ConfigResponse) {
        throw RuntimeException("Not Support operation")

    }

    override fun getConfigs(request: ConfigRequest, onResponse: (ConfigResponse) -> Unit, onError: ((Throwable?) -> Unit)?) {
        ConfigRequester.fetchConfig(request).enqueue(ConfigResponseCallback(onError, onResponse))
    }

    class ConfigResponseCallback(
        private val errorCallback: ((Throwable?) -> Unit)?,
        private val responseCallback: (ConfigResponse) -> Unit
    ) : ICallback<ConfigResponse> {
        override fun onResponse(response: IResponse<ConfigResponse>) {
            // A null result is turned into an exception for errorCallback, and the trailing ?:
            // Unit lets the early return compile when errorCallback is null, so responseCallback
            // is skipped in both cases.
            val data = response.getResult()
                    ?: return errorCallback?.invoke(Exception("ConfigResponse is null"))
                            ?: Unit
            responseCallback(data)
        }

        override fun onError(request: IRequest<ConfigResponse>, throwable: Throwable?) {
            errorCallback?.invoke(throwable)
        }
    }
}
