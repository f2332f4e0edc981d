package tv.athena.http

import java.lang.reflect.Type
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import tv.athena.util.ClazzTypeUtils

/**
 * Hands the request back as it is, for API methods that return `IRequest<T>` (or a subtype).
 */
class DefaultRequestAdapterFactory : RequestAdapter.Factory() {
    override fun <R, T> create(returnType: Type, annotations: Array<Annotation>, retrofit: IHttpService): RequestAdapter<R, T>? {
        val raw = ClazzTypeUtils.getRawType(returnType) ?: return null
        if (!IRequest::class.java.isAssignableFrom(raw)) return null
        return object : RequestAdapter<R, T> {
            @Suppress("UNCHECKED_CAST")
            override fun adapt(call: IRequest<R>): T = call as T
        }
    }
}
