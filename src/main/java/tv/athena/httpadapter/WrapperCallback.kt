/*
 * Bridges ICallback to an HttpWrapper's lambdas. A non-null result goes to the success lambda. A
 * null result, with its status code in the message, or an error goes to the failure lambda.
 */
package tv.athena.httpadapter

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class WrapperCallback : ICallback<Any> {

    /**
     * Both lateinit fields must be set before a callback fires, or accessing them throws.
     */
    lateinit var wrapper: HttpWrapper<Any>

    lateinit var request: IRequest<Any>

    override fun onResponse(response: IResponse<Any>) {
        val result = response.getResult()
        if (null != result) {
            wrapper.successCallback.invoke(result)
        } else {
            wrapper.failCallback.invoke(request, Exception("statusCode :${response.getStatusCode()} result is null"))
        }
    }

    override fun onError(request: IRequest<Any>, error: Throwable?) {
        wrapper.failCallback.invoke(request, error ?: Exception("http request error "))
    }
}
