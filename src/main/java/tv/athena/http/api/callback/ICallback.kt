/*
 * Receives either a response, whose handling may throw IOException, or an error whose throwable
 * may be null.
 */
package tv.athena.http.api.callback

import java.io.IOException
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse

/**
 * @annotation   ： callback interface
 */
interface ICallback<T> {
    @Throws(IOException::class)
    fun onResponse(response: IResponse<T>)

    fun onError(request: IRequest<T>, error: Throwable?)
}
