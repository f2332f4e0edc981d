/*
 * Holds success and failure lambdas, both of which default to no-ops.
 */
package tv.athena.httpadapter

import tv.athena.http.api.IRequest

class HttpWrapper<T> {
    var successCallback: ((T) -> Unit) = {}
    var failCallback: ((IRequest<T>, Throwable) -> Unit) = { _, _ -> }
}
