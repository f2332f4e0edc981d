/*
 * Declares a hook that receives the request, an optional response, the elapsed cost time and an
 * optional error.
 */
package tv.athena.http.api

import java.io.IOException

interface IResponseInterceptor {
    @Throws(IOException::class)
    fun interceptResponse(request: IRequest<*>, response: IResponse<*>?, costTime: Long, throwable: Throwable?)
}
