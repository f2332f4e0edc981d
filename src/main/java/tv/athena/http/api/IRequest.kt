/*
 * Declares an asynchronous request handle that can be enqueued with a callback, cancelled, queried
 * for its URL, and given extra headers by chaining.
 */
package tv.athena.http.api

import tv.athena.http.api.callback.ICallback

interface IRequest<T> {
    /**
     * send an async request
     */
    fun enqueue(callback: ICallback<T>)

    fun cancel(): Boolean

    fun getUrl(): String?

    fun isCanceled(): Boolean

    fun addHeaders(headers: Map<String, String>?): IRequest<T>
}
